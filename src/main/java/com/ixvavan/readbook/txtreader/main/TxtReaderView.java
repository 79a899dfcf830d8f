/*
 * Lays a chapter's text out as pages of positioned characters and draws one page at a time with an
 * optional highlighted range. setText keeps the text, and once the view has a size, layoutPages
 * splits it into Page objects and showPointer picks the page that holds a given text offset.
 * onSizeChanged repeats the layout at the new size and keeps the current page's first character in
 * view. Touches pass through a GestureDetector: a single tap turns the page or notifies the
 * listener, and a long press marks a sentence. bgStart and bgEnd may be set from other threads, so
 * drawing copies them first.
 */
package com.ixvavan.readbook.txtreader.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavan.readbook.txtreader.bean.TxtChar;
import com.ixvavan.readbook.txtreader.interfaces.IPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页显示一章正文。点左侧三分之一翻到上一页，右侧三分之一翻到下一页，点中间呼出菜单；
 * 长按选中手指下的一句。一句（朗读中的或选中的）以底色标出。
 */
public class TxtReaderView extends View {

    public interface OnReaderListener {
        /** 页面变了：index 从 0 起，count 为本章页数 */
        void onPageChanged(int index, int count);

        /** 在本章首页再往前（next 为 false）或末页再往后（next 为 true）翻 */
        void onChapterEdge(boolean next);

        /**
         * A tap in the middle third of the width.
         */
        void onCenterClick();

        /** 长按选中了一句 */
        void onTextSelected(String text);
    }

    /**
     * Marks that end a sentence; selectSentenceAt also treats a newline as a sentence end.
     */
    private static final String SENTENCE_END = "。！？!?";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private final GestureDetector gestureDetector;
    private OnReaderListener listener;

    private String text = "";
    /**
     * Holds at least one page after any layout; it is empty only before the first one.
     */
    private List<Page> pages = new ArrayList<>();
    private int pageIndex;
    /** Offset to show once the view has a size (setText before layout). */
    private int pendingPointer = -1;
    /** Marked range in the chapter text, both ends included; -1 when nothing is marked. */
    private volatile int bgStart = -1, bgEnd = -1;

    public TxtReaderView(Context context) {
        this(context, null);
    }

    public TxtReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        bgPaint.setColor(0xFFFFE0A0);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is required, or the detector never gets the tap-up or
                // long press that follows.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                selectSentenceAt(e.getX(), e.getY());
            }
        });
        // Quick taps turn pages one by one rather than making a double tap.
        gestureDetector.setOnDoubleTapListener(null);
    }

    public void setOnReaderListener(OnReaderListener listener) {
        this.listener = listener;
    }

    /**
     * 显示一章正文，停在含 pointer（正文偏移）的那一页；pointer 超出正文时停在末页
     */
    public void setText(String text, int pointer) {
        this.text = text == null ? "" : text;
        // Old offsets mean nothing in new text, so any mark is cleared.
        bgStart = bgEnd = -1;
        if (getWidth() > 0 && getHeight() > 0) {
            layoutPages();
            showPointer(pointer);
        } else {
            // Lines can't be measured without a size, so the offset waits for onSizeChanged. A
            // negative offset is clamped to the first page.
            pendingPointer = Math.max(0, pointer);
        }
    }

    public boolean nextPage() {
        // Returns false on the last page, or when there is only one page, and the caller then
        // moves on to another chapter.
        if (pageIndex >= pages.size() - 1) {
            return false;
        }
        showPage(pageIndex + 1);
        return true;
    }

    public boolean prePage() {
        if (pageIndex <= 0) {
            return false;
        }
        showPage(pageIndex - 1);
        return true;
    }

    public IPage getCurrentPage() {
        // Before any layout this returns an empty Page, so callers see no characters rather than
        // null.
        return pages.isEmpty() ? new Page() : pages.get(pageIndex);
    }

    /**
     * 以底色标出 start 到 end 的字（含两端）；任一为 null 时清除。可在任意线程调用，之后 postInvalidate。
     */
    public void checkTextBg(TxtChar start, TxtChar end) {
        if (start == null || end == null) {
            bgStart = bgEnd = -1;
        } else {
            // Argument order doesn't matter: Index 40 and Index 12 mark offsets 12 through 40.
            bgStart = Math.min(start.Index, end.Index);
            bgEnd = Math.max(start.Index, end.Index);
        }
    }

    /**
     * 标出的文字（朗读中的或长按选中的一句），没有时为 ""
     */
    public String getSelectText() {
        // Reads each field once, so a concurrent checkTextBg can't pair an old start with a new
        // end.
        int s = bgStart, e = bgEnd;
        // Also rejects a range that runs past the current text, such as bgEnd 90 in a text of 50
        // chars, which gives "".
        if (s < 0 || e < s || e >= text.length()) {
            return "";
        }
        // The end is inclusive of the whole character at e. If e starts a surrogate pair, two
        // chars are taken, so marking 3..5 with a pair at 5 gives substring(3, 7).
        return text.substring(s, e + Character.charCount(text.codePointAt(e)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // An offset left pending by setText wins. Otherwise the first char of the page now
            // shown is kept, so a size change leaves the reader at the same place in the text.
            int pointer = pendingPointer >= 0 ? pendingPointer
                    : (pages.isEmpty() ? 0 : pages.get(pageIndex).startIndex());
            pendingPointer = -1;
            layoutPages();
            showPointer(pointer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pages.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Local copies, because another thread may change the fields during the loop.
        int s = bgStart, e = bgEnd;
        for (TxtChar c : pages.get(pageIndex).getChar()) {
            // With nothing marked, s and e are -1, which no Index can match, since offsets start
            // at 0.
            if (c.Index >= s && c.Index <= e) {
                // The band runs from ascent to descent around the baseline Y, the same box the
                // long-press hit test uses.
                canvas.drawRect(c.X, c.Y + fm.ascent, c.X + c.Width, c.Y + fm.descent, bgPaint);
            }
            canvas.drawText(c.Char, 0, c.Char.length, c.X, c.Y, textPaint);
        }
    }

    private void onTap(float x) {
        int w = getWidth();
        // With a width of 900, x below 300 goes back, x above 600 goes forward, and anything from
        // 300 to 600 counts as the centre.
        if (x < w / 3f) {
            if (!prePage() && listener != null) {
                listener.onChapterEdge(false);
            }
        } else if (x > w * 2 / 3f) {
            if (!nextPage() && listener != null) {
                listener.onChapterEdge(true);
            }
        } else if (listener != null) {
            listener.onCenterClick();
        }
    }

    private void showPointer(int pointer) {
        // Defaults to the last page, so a pointer past the end, such as Integer.MAX_VALUE, opens
        // the last page.
        int index = pages.size() - 1;
        for (int i = 0; i < pages.size(); i++) {
            // endIndex is exclusive: if page 0 holds offsets 0..499 and its endIndex is 500, then
            // pointer 500 opens page 1.
            if (pointer < pages.get(i).endIndex()) {
                index = i;
                break;
            }
        }
        showPage(Math.max(0, index));
    }

    private void showPage(int index) {
        pageIndex = index;
        // Turning the page drops the mark, so a highlight doesn't carry over to a page where it
        // isn't visible.
        bgStart = bgEnd = -1;
        invalidate();
        if (listener != null) {
            // Fires on every show, including after a relayout that lands on the same page.
            listener.onPageChanged(pageIndex, pages.size());
        }
    }

    /** Breaks the text into lines that fit the width and the lines into pages that fit the height. */
    private void layoutPages() {
        // Rebuilds everything and resets to page 0; callers then choose the page with showPointer.
        pages = new ArrayList<>();
        pageIndex = 0;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line pitch is 1.5 times the font's ascent-to-descent height.
        float lineHeight = (fm.descent - fm.ascent) * 1.5f;
        Page page = new Page();
        List<TxtChar> line = new ArrayList<>();
        float x = left;
        // ascent is negative, so the first baseline sits one ascent below the top padding.
        float baseline = top - fm.ascent;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            // A newline ends the line but produces no TxtChar, so its offset never appears on a
            // page.
            boolean newline = cp == '\n';
            float cw = newline ? 0 : textPaint.measureText(text, i, i + n);
            // A character that doesn't fit starts a new line, but a line is never left empty: a
            // single char wider than the view is still placed on it.
            if (newline || (x + cw > right && !line.isEmpty())) {
                page.lines.add(line);
                line = new ArrayList<>();
                x = left;
                baseline += lineHeight;
                // This tests the line about to start. If its descent would cross the bottom, the
                // finished page is stored and the new line moves to the top of a fresh page.
                if (baseline + fm.descent > bottom && !page.lines.isEmpty()) {
                    pages.add(page);
                    page = new Page();
                    baseline = top - fm.ascent;
                }
            }
            if (!newline) {
                line.add(new TxtChar(Character.toChars(cp), i, x, baseline, cw));
                x += cw;
            }
            i += n;
        }
        if (!line.isEmpty()) {
            page.lines.add(line);
        }
        // The last page is kept if it has lines. Empty text still yields one empty page, so pages
        // is never empty after a layout.
        if (!page.lines.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
    }

    /** Marks the sentence under (x, y) on this page and reports it. */
    private void selectSentenceAt(float x, float y) {
        if (pages.isEmpty()) {
            return;
        }
        TxtChar hit = null;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (TxtChar c : pages.get(pageIndex).getChar()) {
            // The right edge is exclusive, so a point on the border between two adjacent chars
            // matches only the right-hand one.
            if (y >= c.Y + fm.ascent && y <= c.Y + fm.descent && x >= c.X && x < c.X + c.Width) {
                hit = c;
                break;
            }
        }
        if (hit == null) {
            return;
        }
        int start = hit.Index;
        // Walks back until the char before start ends a sentence or is a newline, so the sentence
        // begins just after it.
        while (start > 0 && SENTENCE_END.indexOf(text.charAt(start - 1)) < 0 && text.charAt(start - 1) != '\n') {
            start--;
        }
        int end = hit.Index;
        // Walks forward until end is itself a sentence mark, which stays in the selection, or the
        // next char is a newline. In "A。BC？D", a long press on C marks 2..4, giving "BC？".
        while (end < text.length() - 1 && SENTENCE_END.indexOf(text.charAt(end)) < 0 && text.charAt(end + 1) != '\n') {
            end++;
        }
        bgStart = start;
        bgEnd = end;
        invalidate();
        if (listener != null) {
            // Sends the same string that getSelectText returns until the mark is cleared.
            listener.onTextSelected(getSelectText());
        }
    }

    private static class Page implements IPage {
        final List<List<TxtChar>> lines = new ArrayList<>();

        @Override
        public List<List<TxtChar>> getLines() {
            return lines;
        }

        @Override
        public List<TxtChar> getChar() {
            // Builds a new flat list on every call, so onDraw, hit tests, startIndex and endIndex
            // each make their own copy.
            List<TxtChar> chars = new ArrayList<>();
            for (List<TxtChar> l : lines) {
                chars.addAll(l);
            }
            return chars;
        }

        int startIndex() {
            List<TxtChar> chars = getChar();
            // An empty page reports offset 0.
            return chars.isEmpty() ? 0 : chars.get(0).Index;
        }

        /** Offset just after this page's last char. */
        int endIndex() {
            List<TxtChar> chars = getChar();
            if (chars.isEmpty()) {
                // A page with no characters returns MAX_VALUE, so showPointer stops there for any
                // pointer not caught by an earlier page.
                return Integer.MAX_VALUE;
            }
            TxtChar last = chars.get(chars.size() - 1);
            // Char.length counts both halves of a surrogate pair: a last Index of 498 holding two
            // chars gives 500.
            return last.Index + last.Char.length;
        }
    }
}
