/*
 * Turns a horizontal RecyclerView into a carousel. attachToRecyclerView sets side padding on each
 * layout, adds a PagerSnapHelper, and rescales the visible cards after every layout and scroll.
 * mCurrentItemPos is the shared index: the idle scroll state copies the snapped card's position
 * into it, and the auto-play Runnable advances it. initAutoPlay must run before startAutoPlay,
 * which otherwise does nothing. All timer work goes through one Handler on the main thread.
 */
package com.ixvavan.readbook.publics.recyclerviewcard;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Banner helper for a horizontal RecyclerView of cards: one card snaps to the middle with its
 * neighbours peeking at both sides and drawn smaller, and the banner moves on by itself every few
 * seconds (initAutoPlay/startAutoPlay, pauseAutoPlay). A touch drag stops the timer until the list
 * settles again.
 */
public class CardScaleHelper {
    /** Scale of a card one full page away from the middle. */
    private static final float SIDE_SCALE = 0.9f;
    /** Share of the width left free on each side for the neighbouring cards. */
    private static final float PEEK = 0.08f;
    private static final long AUTO_PLAY_DELAY = 3000;

    private RecyclerView mRecyclerView;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int mCurrentItemPos;
    private Handler handler;
    private Runnable autoPlayTask;
    private boolean autoPlay;

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Without this, the neighbouring cards would be clipped at the padding edge instead of
        // peeking into it.
        recyclerView.setClipToPadding(false);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // For a list 1000 px wide, the padding is 80 px on each side, which leaves 840 px
                // for the centred card.
                int side = (int) ((right - left) * PEEK);
                // setPadding triggers another layout, so the check stops the listener from setting
                // the padding again on every pass.
                if (recyclerView.getPaddingLeft() != side) {
                    recyclerView.setPadding(side, recyclerView.getPaddingTop(), side, recyclerView.getPaddingBottom());
                }
                scaleCards();
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // A finger drag cancels the pending auto-advance, so the banner does not jump
                // while the user is holding it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    removeAutoPlayTask();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // On settling, the position of the snapped card becomes the new index, so
                    // auto-play continues from the card the user chose.
                    View snapView = snapHelper.findSnapView(rv.getLayoutManager());
                    if (snapView != null) {
                        int pos = rv.getChildAdapterPosition(snapView);
                        if (pos != RecyclerView.NO_POSITION) {
                            mCurrentItemPos = pos;
                        }
                    }
                    // The timer restarts only while auto-play is on; after pauseAutoPlay a settle
                    // leaves it stopped.
                    if (autoPlay) {
                        postAutoPlayTask();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scaleCards();
            }
        });
    }

    /**
     * Jumps without animation and keeps the auto-play index in step with the shown card.
     */
    public void setCurrentItemPos(int pos) {
        mCurrentItemPos = pos;
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(pos);
        }
    }

    public void initAutoPlay() {
        // Runs once: later calls keep the existing Handler and Runnable, so the callbacks that
        // removeAutoPlayTask cancels are always the ones that were posted.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            autoPlayTask = new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
                    int count = adapter == null ? 0 : adapter.getItemCount();
                    if (count > 1) {
                        // The index wraps around: with 5 items, index 4 goes to 0, and the list
                        // smooth-scrolls back across all the cards.
                        mCurrentItemPos = (mCurrentItemPos + 1) % count;
                        mRecyclerView.smoothScrollToPosition(mCurrentItemPos);
                    }
                    // The Runnable reschedules itself even with one item or none, so the timer
                    // keeps ticking until pauseAutoPlay or a drag removes it.
                    postAutoPlayTask();
                }
            };
        }
    }

    public void startAutoPlay() {
        if (handler == null) {
            return;
        }
        autoPlay = true;
        postAutoPlayTask();
    }

    public void pauseAutoPlay() {
        autoPlay = false;
        removeAutoPlayTask();
    }

    private void postAutoPlayTask() {
        // Removing first ensures that only one advance is ever pending, even when this is called
        // several times in a row.
        removeAutoPlayTask();
        if (handler != null) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
    }

    private void removeAutoPlayTask() {
        if (handler != null) {
            handler.removeCallbacks(autoPlayTask);
        }
    }

    /** Cards shrink the further their centre is from the list's centre. */
    private void scaleCards() {
        if (mRecyclerView == null || mRecyclerView.getWidth() == 0) {
            return;
        }
        float center = mRecyclerView.getWidth() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Math.max guards against dividing by zero for a child not yet measured.
            float pageWidth = Math.max(1, child.getWidth());
            // With the list centre at 500 and cards 840 wide, a centred card gets fraction 0 and
            // scale 1. A card 420 px away gets 0.5 and scale 0.95, and one 840 px or more away is
            // capped at 1 and scale 0.9.
            float fraction = Math.min(1f, Math.abs(childCenter - center) / pageWidth);
            float scale = 1f - (1f - SIDE_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
