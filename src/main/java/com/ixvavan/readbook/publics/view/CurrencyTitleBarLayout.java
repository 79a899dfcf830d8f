/*
 * Builds a RelativeLayout title bar from the menu_title_bar_layout_style attributes in its
 * constructor. It reads the attribute array once, may recolor the activity's status bar, adds a
 * title, a back view (image or text) and up to two right views, then recycles the array. Each
 * created view stores a method name under the R.id.view_click tag, and onClick calls that method
 * by reflection on methodListener, else CurrencyTitleBarLayoutListener, else finishes the activity
 * for the back view. changeStatusBar must be settled before children are created, since
 * childCenterVertical reads it. On API 19–20 with that flag, onAttachedToWindow and onLayout make
 * room for the status bar.
 */
package com.ixvavan.readbook.publics.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.ViewUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 通用的标题栏
 */
@SuppressLint("CustomViewStyleable")
public class CurrencyTitleBarLayout extends RelativeLayout implements
		OnClickListener {
	private TextView titleTV;
	private View backView;// 返回键
	private TextView rightTextView;
	private ImageView rightImageView;
	/**
	 * Cache handed to Utils.invokeMethod on each reflective click; invokeMethod creates it lazily.
	 */
	private HashMap<String, Method> methodMaps;
	private CurrencyTitleBarLayoutListener listener;
	/**
	 * Holds every view passed to addRightView, in call order. Entries may be null when a right
	 * image or text attribute was missing, and index 0 is placed at the right edge.
	 */
	private View[] rightViews;
	/**
	 * Value in dp, converted with Utils.dpToPx in addRightView, unlike rightViewSpace, which is
	 * used as pixels.
	 */
	private int rightViewPadding = 20;
	private int rightViewSpace = 0;
	/**
	 * Object whose methods are looked up by the names in the view_click tags. When it is still
	 * null at the first such click, invokeMethod stores the context here.
	 */
	private Object methodListener = null;
	
	/**
	 * Field initializers run after the super constructor, so getResources() already has a context
	 * here. The value is replaced when the XML background is a plain color.
	 */
	private int defBackgroudColor = getResources().getColor(R.color.white);// 默认背景颜色
	/**
	 * Read only when changeStatusBar stays true; otherwise it stays 0 and is not used.
	 */
	private int statusBarColor;// 状态栏 颜色
	/**
	 * Added to the bar height, top padding and child offsets on API 19–20 when the status bar is
	 * changed.
	 */
	private int statusBarHeigh;
	
	/**
	 * Ends up true only for an Activity context on API 19 or later, since the constructor clears
	 * it otherwise.
	 */
	private boolean changeStatusBar;// 是否修改状态栏

	public CurrencyTitleBarLayout(Context context) {
		this(context, null);
	}

	public CurrencyTitleBarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	public CurrencyTitleBarLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The fixed id is what the static get methods look up.
		setId(R.id.nav_layout);
		statusBarHeigh = ViewUtils.getStatusBarHeight(getContext());
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.menu_title_bar_layout_style);
		// Default spacing is 10dp converted to pixels.
		rightViewSpace = (int) a.getDimension(R.styleable.menu_title_bar_layout_style_a00_right_view_space, Utils.dpToPx(context, 10f));
		changeStatusBar  = a.getBoolean(R.styleable.menu_title_bar_layout_style_a28_change_status_bar, false);
		// The XML background is already applied by the super constructor. A plain color becomes
		// defBackgroudColor so the layered backgrounds in onAttachedToWindow reuse it, while a
		// non-color drawable leaves the white default.
		if (getBackground() ==null) {
			setBackgroundColor(defBackgroudColor);
		}else if(getBackground() instanceof ColorDrawable){
			defBackgroudColor = ((ColorDrawable)getBackground()).getColor();
		}
		if (changeStatusBar && context instanceof Activity &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Defaults to the bar's background color, so the status bar matches the bar unless a
			// color is set.
			statusBarColor = a.getColor(R.styleable.menu_title_bar_layout_style_a29_status_bar_color, defBackgroudColor);
			Activity activity = (Activity) getContext();
			Window window = activity.getWindow();
			// API 21 and later color the status bar directly. On 19–20 the status bar only becomes
			// translucent, and the color is painted by this view's own background in
			// onAttachedToWindow.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // lollipop
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(statusBarColor);
			} else {
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			
		}else {
			// Clearing the flag keeps childCenterVertical, onLayout and onAttachedToWindow on the
			// ordinary path for non-Activity contexts and older APIs.
			changeStatusBar = false;
		}
		isShowLine = a.getBoolean(R.styleable.menu_title_bar_layout_style_a18_show_line, true);
		if (isShowLine) {
			// lineColor stays 0 when the line is hidden; each later use of it is guarded by
			// isShowLine.
			lineColor = a.getColor(R.styleable.menu_title_bar_layout_style_a19_line_color, getResources().getColor(R.color.divide_line));
		}
		// The title may be placed RIGHT_OF back_btn before the back view exists. RelativeLayout
		// resolves sibling rules when it measures, so adding the title first still works.
		initTitleView(context, a);
		
		boolean isShowBack = a.getBoolean(R.styleable.menu_title_bar_layout_style_a20_show_back, true);
		// Mode 0 builds an image back view and mode 1 a text view.
		int backMode = a.getInt(R.styleable.menu_title_bar_layout_style_a21_back_mode, 0);
		isShowBackView(context, a, isShowBack, backMode);
		
		// The default 4 matches no case in showRightView, so no right view is added unless the
		// attribute is set.
		int rightMode = a.getInt(R.styleable.menu_title_bar_layout_style_a16_right_mode, 4);
		// A raw View visibility constant (VISIBLE, INVISIBLE or GONE) applied to each right view
		// created.
		int rightVisibiliable = a.getInt(R.styleable.menu_title_bar_layout_style_a17_right_visibility, View.VISIBLE);
		showRightView(rightMode, rightVisibiliable, context, a);
		// Recycled only after all helpers have read from it; none of them keeps the array.
		a.recycle();
	}

	/**
	 * Takes effect for clicks after the call, since invokeMethod substitutes the context only
	 * while this is null.
	 */
	public void setOnMethodListener(Object methodListener) {
		this.methodListener = methodListener;
	}

	public void setCurrencyTitleBarLayoutListener(
			CurrencyTitleBarLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * Each getter returns null when its attribute is missing, and addRightView skips null entries.
	 * The first argument lands at the right edge: in mode 2 the image is rightmost with the text
	 * to its left, and mode 3 is the reverse.
	 */
	private void showRightView(int rightMode, int rightVisibiliable, Context context,
			TypedArray a) {
		switch (rightMode) {
		case 0:// 右侧为ImageView
			addRightView(getRightImageView(rightVisibiliable, context, a));
			break;
		case 1:// 右侧为TextVeiw
			addRightView(getRightTextView(rightVisibiliable, context, a));
			break;
		case 2:// 右侧为ImageView & TextView,图片在前
			addRightView(getRightImageView(rightVisibiliable, context, a),getRightTextView(rightVisibiliable, context, a));
			break;
		case 3:// 右侧为ImageView & TextView,文字在前
			addRightView(getRightTextView(rightVisibiliable, context, a),getRightImageView(rightVisibiliable, context, a));
			break;
		}
	}

	/**
	 * 初始化 标题Title
	 * 
	 * @param context
	 * @param a
	 */
	private void initTitleView(Context context, TypedArray a) {
		boolean isShowTitle = a.getBoolean(
				R.styleable.menu_title_bar_layout_style_a22_show_title,
				true);
		// With the title hidden, titleTV stays null, setTitleTextView does nothing and
		// setTitleName finds no title_name view.
		if (isShowTitle) {
			String title = a
					.getString(R.styleable.menu_title_bar_layout_style_a01_title);
			int titleTextColor = a
					.getColor(
							R.styleable.menu_title_bar_layout_style_a02_title_color,
							getResources().getColor(R.color.text_dark));
			// Kept in pixels because crateTextView applies it with COMPLEX_UNIT_PX, so the 18dp
			// default scales with density.
			float titleTextSize = a
					.getDimension(
							R.styleable.menu_title_bar_layout_style_a03_title_size,
							Utils.dpToPx(context, 18f));
			String onClickName = a
					.getString(R.styleable.menu_title_bar_layout_style_a25_title_on_click);
			boolean isCenter = a
					.getBoolean(
							R.styleable.menu_title_bar_layout_style_a23_title_center,
							true);
			titleTV = crateTextView(context, title, titleTextColor,
					titleTextSize, onClickName, this);
			titleTV.setId(R.id.title_name);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (isCenter) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				// Without centering, the title starts just right of the back view.
				params.addRule(RelativeLayout.RIGHT_OF, R.id.back_btn);
			}
			childCenterVertical(params);
			addView(titleTV, params);
		}
	}

	/**
	 * @param context
	 * @param a
	 * @param isShowBack
	 * @param backMode
	 */
	private void isShowBackView(Context context, TypedArray a,
			boolean isShowBack, int backMode) {
		if (isShowBack) {// 是否显示 返回键
			String onClickName = a.getString(R.styleable.menu_title_bar_layout_style_a24_back_on_click);
			RelativeLayout.LayoutParams params = null;
			// Pixel offset used as horizontal padding on both sides and, halved, as the left
			// margin and the icon-to-text gap.
			int backViewPadding = getResources().getDimensionPixelOffset(R.dimen.layout_margin_10);
			Drawable backDrawable;
			int backDrawableWidth, backDrawableHeight;
			switch (backMode) {
			case 0:// 为背景
				boolean isDefDrawable = false;
				backDrawable = a.getDrawable(R.styleable.menu_title_bar_layout_style_a04_back_drawable);
				// The built-in drawable is used only in image mode; text mode draws no icon unless
				// the attribute is set.
				if (backDrawable == null) {
					isDefDrawable = true;
					backDrawable = getResources().getDrawable(R.drawable.btn_back2);// 默认背景
				}
				// The 15dp size applies only to the built-in drawable; a custom drawable without
				// size attributes keeps its own size.
				backDrawableWidth = (int) a.getDimension(
						R.styleable.menu_title_bar_layout_style_a05_back_drawable_width, 
						isDefDrawable? Utils.dpToPx(context, 15f) : backDrawable.getIntrinsicWidth());
				backDrawableHeight = (int) a.getDimension(
						R.styleable.menu_title_bar_layout_style_a06_back_drawable_height, 
						isDefDrawable? Utils.dpToPx(context, 15f) : backDrawable.getIntrinsicHeight());
				backDrawable.setBounds(0, 0, backDrawableWidth, backDrawableHeight);
				backView = crateImageView(context, backDrawable, 0,
						backDrawableWidth, backDrawableHeight,
						onClickName, this);
				// The view is wider than the drawable by the padding on both sides. For example, a
				// 30px icon with a 20px padding gives 30 + 40 = 70px.
				params = new RelativeLayout.LayoutParams(backDrawableWidth + backViewPadding * 2, RelativeLayout.LayoutParams.MATCH_PARENT);
				backView.setPadding(backViewPadding, 0, backViewPadding, 0);
				break;
			case 1:// 为文字View
				String backText = a.getString(R.styleable.menu_title_bar_layout_style_a07_back_text);
				int backTextColor = a.getColor(R.styleable.menu_title_bar_layout_style_a08_back_text_color, getResources().getColor(R.color.white));
				float backTextSize = a.getDimension(R.styleable.menu_title_bar_layout_style_a09_back_text_size, Utils.dpToPx(context, 16f));
				backView = crateTextView(context, backText, backTextColor, backTextSize, onClickName, this);
				backDrawable = a.getDrawable(R.styleable.menu_title_bar_layout_style_a04_back_drawable);
				if (backDrawable != null) {
					backDrawableWidth = (int) a.getDimension(R.styleable.menu_title_bar_layout_style_a05_back_drawable_width, Utils.dpToPx(context, 12.5f));
					backDrawableHeight = (int) a.getDimension(R.styleable.menu_title_bar_layout_style_a06_back_drawable_height, Utils.dpToPx(context, 22f));
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// first; the icon sits left of the text.
					backDrawable.setBounds(0,0, backDrawableWidth, backDrawableHeight);
					((TextView)backView).setCompoundDrawables(backDrawable, null, null, null);
					((TextView)backView).setCompoundDrawablePadding(backViewPadding / 2);
				}
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				backView.setPadding(backViewPadding, 0, backViewPadding, 0);
			break;
			default:
				break;
			}
			// back_btn is the anchor for a non-centred title and the id onClick checks before
			// finishing the activity.
			backView.setId(R.id.back_btn);
			if (params != null) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				childCenterVertical(params);
				// Both modes above set the left padding to backViewPadding, which makes the margin
				// half of it (20px padding gives 10px); otherwise the margin is 1.5 times the
				// padding.
				if (backView.getPaddingLeft() == backViewPadding) {
					params.leftMargin = backViewPadding / 2;
				}else {
					params.leftMargin = (int) (backViewPadding * 1.5f);
				}
			}
			addView(backView, params);
		}
	}

	private ImageView getRightImageView(int rightVisibiliable, Context context,
			TypedArray a) {
		Drawable drawable = a
				.getDrawable(R.styleable.menu_title_bar_layout_style_a10_right_image);
		if (drawable != null) {
			// The WRAP_CONTENT default is a negative constant that crateImageView passes straight
			// into LayoutParams.
			int width = a
					.getDimensionPixelOffset(
							R.styleable.menu_title_bar_layout_style_a11_right_image_width,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			int height = a
					.getDimensionPixelOffset(
							R.styleable.menu_title_bar_layout_style_a12_right_image_height,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			String onClickName = a
					.getString(R.styleable.menu_title_bar_layout_style_a26_right_image_on_click);
			rightImageView = crateImageView(context, drawable, 0, width,
					height, onClickName, this);
			rightImageView.setVisibility(rightVisibiliable);
		}
		// Without the drawable, this returns the field as it stands, which is null unless a right
		// image was made earlier.
		return rightImageView;
	}

	private TextView getRightTextView(int rightVisibiliable, Context context,
			TypedArray a) {
		String rightText = a
				.getString(R.styleable.menu_title_bar_layout_style_a13_right_text);
		// Text that Utils.strNullMeans rejects creates no view, and the current field is returned
		// instead.
		if (!Utils.strNullMeans(rightText)) {
			int textColor = a
					.getColor(
							R.styleable.menu_title_bar_layout_style_a14_right_text_color,
							getResources().getColor(R.color.text_dark));
			float textSize = a
					.getDimension(
							R.styleable.menu_title_bar_layout_style_a15_right_text_size,
							Utils.dpToPx(context, 16f));
			String onClickName = a
					.getString(R.styleable.menu_title_bar_layout_style_a27_right_text_on_click);
			rightTextView = crateTextView(context, rightText, textColor,
					textSize, onClickName, this);
			rightTextView.setVisibility(rightVisibiliable);
		}
		return rightTextView;
	}

	/**
	 * Casts backView to ImageView, so it applies to back mode 0. Width and height change only when
	 * both are nonzero and the view already has layout params. A non-null listener replaces this
	 * bar as click handler, bypassing the reflection and finish logic in onClick.
	 */
	public void setBackImageView(Drawable drawable, int drawableRes, int width, int height, OnClickListener onClickListener) {
		if (backView != null) {
			if (width != 0 && height != 0) {
				ViewGroup.LayoutParams vg = backView.getLayoutParams();
				if (vg != null) {
					vg.width = width;
					vg.height = height;
					backView.setLayoutParams(vg);
				}
			}
			if (drawable != null) {
				((ImageView)backView).setImageDrawable(drawable);
			}else if (drawableRes != 0) {
				((ImageView) backView).setImageResource(drawableRes);
			}
			if (onClickListener != null) {
				backView.setOnClickListener(onClickListener);
			}
			
		}
	}
	
	/**
	 * Unlike crateTextView, textSize here goes through setTextSize, which treats it as sp.
	 * Rejected text, color 0 and a non-positive size leave the current values, and a listener
	 * replaces onClick handling for the title.
	 */
	public void setTitleTextView(String txt,int color, int textSize, OnClickListener onClickListener){
		if(titleTV != null){
			if (!Utils.strNullMeans(txt)) {
				titleTV.setText(txt);
			}
			if (color != 0) {
				titleTV.setTextColor(color);
			}
			if (textSize > 0) {
				titleTV.setTextSize(textSize);
			}
			if (onClickListener != null) {
				titleTV.setOnClickListener(onClickListener);
			}
		}
	}

	/**
	 * Returns null when the activity has no view with id nav_layout.
	 */
	public static CurrencyTitleBarLayout get(Activity activity) {
		return (CurrencyTitleBarLayout) activity.findViewById(R.id.nav_layout);
	}

	public static CurrencyTitleBarLayout get(View view) {
		return (CurrencyTitleBarLayout) view.findViewById(R.id.nav_layout);
	}

	/**
	 * 设置 界面Title
	 * 
	 * @param title
	 */
	public void setTitleName(String title) {
		// Requires the title to exist; with show_title false there is no title_name view. Null or
		// empty input clears the text.
		TextView mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText(Utils.strNullMeans(title) ? "" : title);
	}


	/**
	 * 设置 界面Title 粗体
	 * 
	 * @param title
	 */
	public void setTitleNameBold(String title) {
		TextView mTitleName = (TextView) findViewById(R.id.title_name);
		// The bold typeface persists through later setTitleName calls, which change only the text.
		mTitleName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTitleName.setText(Utils.strNullMeans(title) ? "" : title);
	}

	/**
	 * 设置 界面Title
	 * 
	 * @param titleRes
	 */
	public void setTitleName(int titleRes) {
		setTitleName(getResources().getString(titleRes));
	}

	/**
	 * @param mContext
	 * @param text 按钮上的文字
	 * @param textColor 字体颜色
	 * @param textSize 字体大小，传入像素值
	 * @param onClickName 反射方法名
	 * @param onClickListener
	 * @return
	 */
	public static TextView crateTextView(Context mContext, String text,
			int textColor, float textSize, String onClickName,
			OnClickListener onClickListener) {
		TextView btn = new TextView(mContext);
		btn.setText(text);
		// COMPLEX_UNIT_PX makes textSize a pixel value, so callers convert dp first, as the
		// constructor does with Utils.dpToPx.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		btn.setTextColor(textColor);
		btn.setGravity(Gravity.CENTER);
		// This LayoutParams is RelativeLayout's nested class, which addRightView's cast and rules
		// rely on.
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The name may be null, in which case onClick takes the listener path instead of
		// reflection.
		btn.setTag(R.id.view_click, onClickName);
		btn.setOnClickListener(onClickListener);
		btn.setLayoutParams(params);
		return btn;
	}

	/**
	 * @param mContext
	 * @param resDrawable 图片，为空时使用 imageRes
	 * @param imageRes 图片资源
	 * @param width 宽度
	 * @param height 高度
	 * @param onClickName 反射方法名
	 * @param onClickListener
	 * @return
	 */
	public static ImageView crateImageView(Context mContext,
			Drawable resDrawable, int imageRes, int width, int height,
			String onClickName, OnClickListener onClickListener) {

		ImageView imagView = new ImageView(mContext);
		// Width and height go straight into the params, so WRAP_CONTENT or MATCH_PARENT work as
		// well as pixel sizes.
		LayoutParams params = new LayoutParams(width, height);
		imagView.setLayoutParams(params);
		imagView.setOnClickListener(onClickListener);
		imagView.setTag(R.id.view_click, onClickName);
		if (resDrawable != null) {
			imagView.setImageDrawable(resDrawable);
		}else {
			imagView.setImageResource(imageRes);
		}
		return imagView;
	}

	
	/**
	 * Returns the array this bar keeps; nulls stand for right views that were never created.
	 */
	public View[] getRightViews() {
		return rightViews;
	}
	
	/**
	 * 添加右边可以动态添加其他备用按钮（按钮的宽、高从自身判断，自身无宽高度时 使用 WRAP_CONTENT）
	 * <!> 注意  位置由第一个按钮的位置决定（目前从右侧） 
	 * @param rViews
	 */
	@SuppressWarnings("deprecation")
	public void addRightView(View... rViews) {
		if (rViews == null || rViews.length <= 0) {
			return;
		}
		// Earlier views stay in the array so the loop can chain new views to the left of the last
		// placed one.
		if (rightViews != null && rightViews.length > 0) {
			rightViews = concat(rightViews, rViews);
		}else {
			rightViews = rViews;
		}
		// The last view placed so far; a right view whose image or text was missing is null.
		View preView = null;
		// Example: a first call with image and text puts the image at the right edge and the text
		// LEFT_OF it. A later call with one button skips both, since they have parents, but chains
		// the button LEFT_OF the text.
		for (int i = 0 ; i < rightViews.length; i++) {
			View rView = rightViews[i];
			if (rView != null && rView.getParent() == null) {
				// The plain tag holds the array index, counting null slots, which onClick parses
				// as the position for the listener.
				rView.setTag(Integer.valueOf(i));
				if (rView.getId() <= 0) {
					// Views without an id get one derived from their index, because LEFT_OF needs
					// an id to anchor the next view.
					rView.setId(1193046 + i);
				}
				// The cast requires RelativeLayout.LayoutParams or none, as crateTextView and
				// crateImageView provide.
				LayoutParams params = (LayoutParams) rView.getLayoutParams();
				if (params == null) {
					// Measured sizes are non-zero only if the view was measured before being
					// added.
					params = new LayoutParams(
							rView.getMeasuredWidth() > 0 ? rView.getMeasuredWidth() : LayoutParams.WRAP_CONTENT, 
							rView.getMeasuredHeight() > 0 ? rView.getMeasuredHeight() : LayoutParams.WRAP_CONTENT);
				}
				if (preView == null) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// With the default 20dp at density 2, the first view gets a 40px right margin.
					params.rightMargin = Utils.dpToPx(rView.getContext(), getRightViewPadding());
				}else {
					int preBtnId = preView.getId();
					params.addRule(RelativeLayout.LEFT_OF, preBtnId);
					params.rightMargin = rightViewSpace;
				}
				childCenterVertical(params);
				addView(rView, params);
			}
			// A null slot keeps the previous anchor, so the next view chains to the last real one.
			if (rView != null) {
				preView = rView;
			}
		}
	}
	
	public int getRightViewSpace() {
		return rightViewSpace;
	}

	/**
	 * 多个rightView 之间的间隔
	 * @param rightViewSpace
	 */
	public void setRightViewSpace(int rightViewSpace) {
		// Read only when views are placed, so a change affects views added afterwards.
		this.rightViewSpace = rightViewSpace;
	}

	public int getRightViewPadding() {
		return rightViewPadding;
	}

	/**
	 * Value in dp, read only when addRightView places the first view; views already added keep
	 * their margin.
	 */
	public void setRightViewPadding(int rightViewPadding) {
		this.rightViewPadding = rightViewPadding;
	}
	private View[] concat(View[] arr1, View[] arra2) { 
		// Keeps order: arr1 first, then arra2.
		View[] bConcatenated = new View[arr1.length + arra2.length]; 
		System.arraycopy(arr1, 0, bConcatenated, 0, arr1.length); 
		System.arraycopy(arra2, 0, bConcatenated, arr1.length, arra2.length); 
		return bConcatenated; 
	}
	

	public TextView getTitleTV() {
		return titleTV;
	}

	public View getBackView() {
		return backView;
	}

	@Override
	public void onClick(View v) {
		// The click is acted on only when Utils.isNotFastDoubleClick() returns true.
		if (Utils.isNotFastDoubleClick()) {
			Object methodName = v.getTag(R.id.view_click);
			if (methodName != null) {
				// Any tag value is turned into a string. An empty name ends the click here without
				// reaching the listener.
				String mName = String.valueOf(methodName);
				if (Utils.strNullMeans(mName)) {
					return;
				}
				
				// The target method must take one View parameter, matching the single argument
				// passed.
				invokeMethod(mName, new Object[] { v }, View.class);
			} else {
				if (listener != null) {
					// Stays -1 when the view has no plain tag, as for the title and back views, or
					// when the tag is not an integer.
					int btnPos = -1;
					if (v.getTag() != null) {
						try {
							btnPos = Integer.parseInt(String.valueOf(v.getTag()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					listener.onClick(v,v.getId(), btnPos);
				}else if (v.getId() == R.id.back_btn) {
					// Without a listener, only the back view has a default action: finishing
					// activities of the context's class through CacheActivityManager.
					CacheActivityManager.finishSingleActivityByClass(getContext().getClass());					
				}
			}
		}

	}
	/**
	 * 反射方法
	 * @param methodName
	 * @param objects 参数对象
	 * @param mCalsss 参数类型
	 */
	private void invokeMethod(String methodName, Object[] objects, Class<?>... mCalsss) {
		// The map persists across clicks so Utils.invokeMethod can reuse lookups. Defaulting
		// methodListener also stores the context for later calls.
		if (methodMaps == null) {
			methodMaps = new HashMap<String, Method>();
		}
		if (methodListener ==  null) {
			methodListener = getContext();
		}
		Utils.invokeMethod(methodMaps,methodListener, methodName, objects, mCalsss);
	}

	/**
	 * 右侧的 Text 按钮
	 * @return
	 */
	public TextView getRightTextView() {
		return rightTextView;
	}

	/**
	 * 右侧的 Image 按钮
	 * @return
	 */
	public ImageView getRightImageView() {
		return rightImageView;
	}

	/**
	 *  唯一一个 View 点击事件监听
	 *
	 */
	public interface CurrencyTitleBarLayoutListener {
		/**
		 * id is the clicked view's id, and position is its addRightView index or -1.
		 */
		void onClick(View rootLayout,int id, int position);
	}
	
	/**
	 * 状态栏相关设置
	 * ------------------------------------------------
	 */
	private boolean isShowLine;// 是否显示 底部线条
	/**
	 * Set only in the constructor; onAttachedToWindow uses it as the bottom line color.
	 */
	private int lineColor;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only on API 19–20 with changeStatusBar, where childCenterVertical added no
		// CENTER_VERTICAL rule.
		if (changed && changeStatusBar && isSDK4_4To5()) {
			for (int i = 0; i < this.getChildCount(); i++) {
				View mChildView = getChildAt(i);
				if (mChildView.getMeasuredHeight() > 0 && getMeasuredHeight() > 0) {
					// Centers each child in the area below the status bar. With a 100px bar, a
					// 40px status bar and a 30px child, (100 - 30 - 40) / 2 = 15px, and after the
					// 40px top padding the child starts at 55px, midway in the lower 60px.
					int topM = (this.getMeasuredHeight() - mChildView.getMeasuredHeight() - statusBarHeigh) / 2;
					LayoutParams params = (LayoutParams) mChildView.getLayoutParams();
					if (params != null) {
						params.topMargin = topM;
						mChildView.setLayoutParams(params);
					}
				}
			}
		}
	}
	
	/**
	 * 子控件适应 状态栏
	 */
	private void childCenterVertical(LayoutParams params) {
		// The condition reduces to "not both changeStatusBar and API 19–20"; in that case onLayout
		// sets top margins instead.
		if (!changeStatusBar || (changeStatusBar && !isSDK4_4To5())) {
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
	}
	
	private boolean isSDK4_4To5() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (changeStatusBar && isSDK4_4To5()) {
			// Layer 0 paints the status bar color over all but the bottom 1dp. Layer 1 paints the
			// line or background color below the status bar, and layer 2 the background from there
			// to 1dp above the bottom. The result is a status strip, the bar body and a 1dp bottom
			// line.
			if (defBackgroudColor != statusBarColor) {// 背景为一色时，不用执行后面的操作
				Drawable drawable1 = new ColorDrawable(statusBarColor);
				Drawable drawable2 = new ColorDrawable(isShowLine? lineColor : defBackgroudColor);
				Drawable drawable3 = new ColorDrawable(defBackgroudColor);
				Drawable[] layers = { drawable1, drawable2, drawable3 };
				LayerDrawable layerDrawable = new LayerDrawable(layers);
				layerDrawable.setLayerInset(0, 0, 0, 0, Utils.dpToPx(getContext(), 1f));// (view,left,top,right,bottom)
				layerDrawable.setLayerInset(1, 0, statusBarHeigh, 0, 0);
				layerDrawable.setLayerInset(2, 0, statusBarHeigh, 0, Utils.dpToPx(getContext(), 1f));
				ViewUtils.setViewBackground(this, layerDrawable);
			}
			
			ViewGroup.LayoutParams params = getLayoutParams();
			// Only a fixed positive height is enlarged; wrap_content and match_parent are negative
			// and leave height and padding unchanged.
			if (params != null && params.height > 0) {
				params.height += statusBarHeigh;
				setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeigh, getPaddingRight(), getPaddingBottom());
				setLayoutParams(params);
			}
			
		}else if(isShowLine){
			Drawable drawable1 = new ColorDrawable(lineColor);
			Drawable[] layers = { drawable1, new ColorDrawable(defBackgroudColor) };
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setLayerInset(1, 0, 0, 0, Utils.dpToPx(getContext(), 2f));// (view,left,top,right,bottom)
			ViewUtils.setViewBackground(this, layerDrawable);
		}
	}
}
