/*
 * Static helpers shared by the app's screens: date and relative-time text, gated logging, tap
 * debouncing, reflective method dispatch with a per-caller cache, network images center-cropped to
 * their view, styled and clickable text spans, dialog handling, encrypted SharedPreferences
 * values, input checks, version comparison and result routing to nested fragments. State lives in
 * static fields, so every caller shares it: lastClickTime for debouncing, prompDialog and
 * progressDialog for the dialog currently shown, and appName. The dialog fields only go back to
 * null through the close methods or the toggle in ShowPromptDialog, so show and close calls need
 * to be paired. Encrypted storage is symmetric: saveLocalInfo encrypts with AESUtils and
 * readLocalInfo decrypts, so values should be read back only through readLocalInfo.
 */
package com.ixvavan.readbook.publics.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.bean.ValidateButton;
import com.ixvavan.readbook.interfaces.CurrencyAnnotation;
import com.ixvavan.readbook.interfaces.OnLayoutWidthHeihtListener;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.view.ProDialog;
import com.ixvavan.readbook.publics.view.PromptDialog;
import com.ixvavan.readbook.view.RoundedBackgroundSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class Utils {
    /**
     * Gates both Log and Logcetc; when false they write nothing.
     */
    public static boolean showLog = true;
    /**
     * Time of the last accepted tap. It is one value for the whole app, so an accepted tap on one
     * button also blocks a tap on any other button for 300 ms.
     */
    private static long lastClickTime;
    /**
     * Prompt dialog that ShowPromptDialog opened; a non-null showing value makes the next
     * ShowPromptDialog call close it instead of opening a new one.
     */
    private static Dialog prompDialog;
    /**
     * While non-null, ShowProgressDialog does nothing, so at most one progress dialog is opened
     * through these helpers.
     */
    public static Dialog progressDialog;
    /**
     * Only a failed lookup in getAppName sets this (to ""), after which getAppName returns it
     * without looking the label up again.
     */
    public static String appName;

    /**
     * 按指定格式格式化时间
     *
     * @param format
     *            日期格式
     * @param date
     *            需要格式化的时间
     * @return
     */
    public static String getCurrentTime(String format, Date date) {
        // A new formatter per call keeps a SimpleDateFormat, which is not thread-safe, from being
        // shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 获取当前时间 格式为 yyyy-MM-dd  HH:mm:ss
     */
    public static String getCurrentTime() {
        // The pattern has two spaces between the date and the time.
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss", new Date());
    }

    /**
     * Logs at error level under a fixed tag, and only while showLog is true.
     */
    public static void Log(String msg) {
        if (showLog)
            Log.e("cetc", msg);
    }


    public static void Logcetc(String msg) {
        if (showLog)
            Log.e("gglcetc", msg);
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the UI thread.
     */
    public static void Toast(Context context, String test) {
        Toast.makeText(context, test, Toast.LENGTH_SHORT).show();
    }

    // 防止按钮多次点击: true when the tap is to be handled, false for a second tap within 300 ms,
    // so callers handle a click with if (Utils.isNotFastDoubleClick()) {...}.
    public static boolean isNotFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted tap at 1000 ms, new tap at 1200 ms gives 200, so it is rejected;
        // the rejected tap does not move lastClickTime, so a tap at 1350 ms gives 350 and is
        // accepted. A zero or negative gap, as when the clock goes back, is accepted.
        if (0 < timeD && timeD < 300) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    /**
     * 比较字符串是否等于“null”或“”
     *
     * @param str
     * @return true:为null或“”或“null”
     */
    public static boolean strNullMeans(String str) {
        // The check is exact: " null", "NULL" or whitespace are not treated as empty.
        return str == null || str.equals("") || str.equals("null");
    }

    /**
     * 比较字符串的长度是否等于传入的长度
     *
     * @param str
     * @param length
     * @return true：表示传入的长度等于当前字符串的长度
     */
    public static boolean strLength(String str, int length) {
        // str must not be null.
        return str.length() == length;
    }

    /**
     * dp to px
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据方法名和类实现反射
     *
     * @param methodMaps   存放method map
     * @param methodListener         主类实现
     * @param methodName   方法名
     * @param objects      参数
     * @param mCalsss      类型
     */
    public static void invokeMethod(HashMap<String, Method> methodMaps, Object methodListener, String methodName,
                                    Object[] objects, Class<?>... mCalsss) {
        // Lookup order: the cache under methodName, then a public method with that exact name and
        // parameter types, then any public method carrying a CurrencyAnnotation whose value equals
        // methodName. Any exception, including a failure inside the called method or a null
        // methodListener, is printed and swallowed, so callers get no signal that nothing ran.
        try {
            Method mHandler = null;
            if (methodMaps != null)
                mHandler = methodMaps.get(methodName);
            if (mHandler == null) {
                try {
                    mHandler = methodListener.getClass().getMethod(methodName, mCalsss);
                } catch (NoSuchMethodException e) {
                    // getMethods lists public methods only, including inherited ones, so an
                    // annotated private method is never found.
                    Method[] methods = methodListener.getClass().getMethods();
                    if (methods != null && methods.length > 0) {
                        for (int i = 0; i < methods.length; i++) {
                            CurrencyAnnotation annotation = methods[i].getAnnotation(CurrencyAnnotation.class);
                            if (annotation != null) {
                                if (methodName.equals(annotation.value())) {
                                    mHandler = methods[i];
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only hits are cached, so a name that resolves to nothing repeats the reflective
                // scan on every call.
                if (methodMaps != null && mHandler != null)
                    methodMaps.put(methodName, mHandler);
            }
            if (mHandler != null)
                mHandler.invoke(methodListener, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络加载图片
     *
     * @param url
     *            图片url
     * @param imageView
     *            iamgeview
     * @param listener
     */
    public static void setHttpImageLimit(final String url, final ImageView imageView, final ImageLoadingListener listener) {
        // Falls back to the launcher background drawable as the loading, failure and empty-URL
        // image.
        setHttpImageLimit(url, imageView, R.drawable.ic_launcher_background, listener);
    }


    public static void setHttpImageLimit(final String url, final ImageView imageView) {

        setHttpImageLimit(url, imageView, R.drawable.ic_launcher_background, null);
    }

    public static void setHttpImageLimit(final String url, final ImageView imageView, final int imgRes) {
        setHttpImageLimit(url, imageView, imgRes, null);
    }

    public static void setHttpImageLimit(final String url, final ImageView imageView, final int imgRes, final ImageLoadingListener listener) {

        // imgRes is shown while loading, on failure and for an empty URL; images are cached in
        // memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(imgRes)
                .showImageOnFail(imgRes).showImageForEmptyUri(imgRes).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        // setImageUrl turns null or "null" into "", so the library shows the empty-URI image
        // instead of failing.
        ImageLoader.getInstance().displayImage(setImageUrl(url), imageView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null)
                    listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null)
                    listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The cropped copy replaces the bitmap the library set; when no crop is possible
                // (view still has no size) the library's bitmap stays. The caller's listener still
                // gets the uncropped loadedImage.
                Bitmap bmBitmap = limitImg(view, loadedImage);
                if (bmBitmap != null)
                    ((ImageView) view).setImageBitmap(bmBitmap);
                if (listener != null)
                    listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null)
                    listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * 设置imageview的图片地址 如果传进来的图片地址是null的话 手动改成"" 不受控制报错
     *
     * @param url
     * @return
     */
    public static String setImageUrl(String url) {
        // Example: null and "null" both become "", any other value is returned unchanged.
        if (strNullMeans(url))
            url = "";
        return url;
    }

    /**
     * 图片限制显示在 居中剧中裁剪
     *
     * @param iv
     * @param bitmap
     * @return
     */
    public static Bitmap limitImg(View iv, Bitmap bitmap) {
        Bitmap croppedBitmap = null;
        if (bitmap != null) {
            float ivWidth = iv.getMeasuredWidth();
            float ivHeight = iv.getMeasuredHeight();
            // Before layout the view reports 0; measuring with UNSPECIFIED gives its wrap-content
            // size, which can still be 0, in which case the overload below returns null.
            if (ivHeight == 0 || ivWidth == 0) {
                iv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                ivWidth = iv.getMeasuredWidth();
                ivHeight = iv.getMeasuredHeight();
            }
            croppedBitmap = limitImg(iv, bitmap, ivWidth, ivHeight);
        }
        return croppedBitmap;
    }

    public static Bitmap limitImg(View iv, Bitmap bitmap, float limitW, float limitH) {
        Bitmap croppedBitmap = null;
        if (bitmap != null && limitH > 0 && limitW > 0) {
            float bmpW = bitmap.getWidth();// 获取图片的宽高
            float bmpH = bitmap.getHeight();
            float newBitmapW = 0;// 新图片的宽高
            float newBitmapH = 0;
            // Keeps the view's aspect ratio and cuts the excess from the longer side of the
            // bitmap. Example: a 400x300 bitmap for a 100x100 view gives 4 > 3, so height stays
            // 300, width becomes 300, x offset (400-300)/2 = 50: a 300x300 piece from (50, 0). The
            // result keeps the source resolution and is not scaled to the view size.
            if (bmpW / limitW > bmpH / limitH) {
                newBitmapH = bmpH;
                newBitmapW = (limitW / limitH) * newBitmapH;
            } else {
                newBitmapW = bmpW;
                newBitmapH = (limitH / limitW) * newBitmapW;
            }
            // The 0.5 additions round offsets and sizes to whole pixels before createBitmap.
            croppedBitmap = Bitmap.createBitmap(bitmap, (int) ((bmpW - newBitmapW) / 2.0f + 0.5f),
                    (int) ((bmpH - newBitmapH) / 2.0f + 0.5f), (int) (newBitmapW + 0.5f), (int) (newBitmapH + 0.5f));
        }
        return croppedBitmap;
    }

    /**
     * 圆角矩形
     *
     * @param backColor
     *            背景色
     * @param context
     * @param resColor
     *            字体颜色
     * @param updateUi
     * @return
     */
    public static SpannableStringBuilder getTextWithStyle(Context context, String str, int resColor, int backColor,
                                                          UpdateUi updateUi) {
        // The span covers the whole text and gets the resolved background color first, then the
        // text color; both arguments are color resource ids.
        SpannableStringBuilder clickString = new SpannableStringBuilder(str);
        clickString.setSpan(new RoundedBackgroundSpan(context.getResources().getColor(backColor), context
                        .getResources().getColor(resColor)), 0, clickString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return clickString;
    }

    /**
     * 更改特定的文字的颜色
     *
     * @param context
     *            上下文
     * @param str
     *            改变对象文字
     * @param resColor
     *            颜色
     * @param updateUi
     *            接口回调
     * @return
     */
    public static SpannableStringBuilder getTextByColor(final Context context, String str, final int resColor,
                                                        final UpdateUi updateUi) {
        SpannableStringBuilder clickString = new SpannableStringBuilder(str);
        // The TextView only delivers these clicks when it has a movement method such as
        // LinkMovementMethod.
        clickString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (updateUi != null)
                    updateUi.updateUI(0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the link color and underline, which the next two lines then
                // override.
                super.updateDrawState(ds);
                ds.setColor(getResourcesColor(context, resColor));
                ds.setUnderlineText(false);
            }
        }, 0, clickString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return clickString;
    }

    /**
     * 返回spannablestringbuilder 自定义对象 可改变前面和后面的字的颜色
     *
     * @param context
     * @param leftStr
     *            前面的字
     * @param rightStr
     *            后面的字
     * @param leftColor
     *            front color
     * @param rightColor
     *            end color
     * @return
     */
    public static SpannableStringBuilder getStrByColor(Context context, String leftStr, String rightStr,
                                                       int leftColor, int rightColor) {
        // Either part is skipped when it is null, "" or "null"; a color of 0 leaves that part
        // uncolored.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        if (!strNullMeans(leftStr)) {
            spannableStringBuilder.append(leftStr);
            if (leftColor != 0)
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResourcesColor(context, leftColor)), 0,
                        leftStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!strNullMeans(rightStr)) {
            // Start offset for the right part: with "Ab" and "cde" the right span covers 2 to 5;
            // if the left part was skipped it starts at 0.
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(rightStr);
            if (rightColor != 0)
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResourcesColor(context, rightColor)), start,
                        rightStr.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * resId is a color resource id, not a color value.
     */
    public static int getResourcesColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * When the view is set, get the wide is high
     *
     * @param view
     *            需要高宽的控件
     * @param listener
     *            高宽回调
     */
    public static void getWidthAndHeight(final View view,
                                         final OnLayoutWidthHeihtListener listener) {
        // Silently does nothing when either argument is null.
        if (view == null || listener == null)
            return;
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            @SuppressLint("WrongCall")
            public void onGlobalLayout() {
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                // Reports the size from the first global layout after registration, even if it is
                // still 0.
                listener.onLayout(width, height);
                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                // versions use the removeGlobalOnLayoutListener name. Removing it makes the
                // callback fire once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public static void ShowPromptDialog(Context context, int type, String strTitle, String strContent, String strBtn) {
        Log("ShowPromptDialog type = " + type);
        // Type 0 opens the progress dialog and ignores title, content and button text.
        if (type == 0) {
            ShowProgressDialog(context);
        } else {
            // Toggle: if a prompt is showing, this call only closes it and does not open the new
            // one. A prompt dismissed by other means counts as not showing, so a new one is
            // created.
            if (prompDialog != null && prompDialog.isShowing()) {
                prompDialog.dismiss();
                prompDialog = null;
            } else {
                prompDialog = new PromptDialog(type, context, R.style.MyDialog, strTitle, strContent, strBtn);
                prompDialog.setCanceledOnTouchOutside(false);
                prompDialog.show();
            }
        }
    }

    public static void closePromptDialog() {
        Log("closePromptDialog");
        // Closes the progress dialog too, so this single call clears both dialog fields.
        CloseProgressDialog();
        if (prompDialog != null && prompDialog.isShowing()) {
            prompDialog.dismiss();
            prompDialog = null;
        }
    }

    public static void ShowProgressDialog(Context context) {
        // If the dialog was dismissed without CloseProgressDialog, the field stays set and this
        // call shows nothing.
        if (progressDialog == null) {
            progressDialog = new ProDialog(context, R.style.MyDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void CloseProgressDialog() {
        // The field is cleared only here and in closePromptDialog's call, also when the dialog
        // was already dismissed (e.g. with the back key), so the next one can show.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void saveLocalInfo(Context context, String databaseTag, String dataTag, String data) {
        // Each databaseTag names its own private preferences file.
        SharedPreferences share = context.getSharedPreferences(databaseTag,
                Context.MODE_PRIVATE);
        if (share != null) {
            // null, "" and "null" are stored as given without encryption; readLocalInfo skips
            // decryption for these same values.
            if (!strNullMeans(data))
                data = AESUtils.encrypt(data);
            // commit writes synchronously on the calling thread; its boolean result is ignored.
            share.edit().putString(dataTag, data).commit();
        }
    }

    public static void clearLocalInfo(Context context, String databaseTag, String dataTag) {
        SharedPreferences share = context.getSharedPreferences(
                databaseTag, Context.MODE_PRIVATE);
        if (share != null) {
            // Stores "" instead of removing the key, so readLocalInfo then returns "".
            share.edit().putString(dataTag, "").commit();
        }
    }

    public static String readLocalInfo(Context context, String databaseTag, String dataTag) {
        String result = null;
        SharedPreferences share = context.getSharedPreferences(
                databaseTag, Context.MODE_PRIVATE);
        if (share != null) {
            // A missing key reads as "", which is returned as is.
            result = share.getString(dataTag, "");
            if (!strNullMeans(result)) {
                try {
                    // If decryption throws, the stored encrypted text is returned unchanged.
                    result = AESUtils.decrypt(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * textview自定义图片设置
     *
     * @param tv
     *            textview
     * @param width
     *            长
     * @param height
     *            宽
     * @param padding
     *            字和图片间距
     * @param iconRes
     *            图片资源
     */
    public static void setTextViewDrawableLeft(TextView tv, int width, int height, int padding, int iconRes) {
        Drawable drawable = tv.getContext().getResources().getDrawable(iconRes);
        // setCompoundDrawables draws with the bounds set here, which are converted from dp, unlike
        // the intrinsic-bounds variant.
        drawable.setBounds(0, 0, dpToPx(tv.getContext(), width), dpToPx(tv.getContext(), height));
        tv.setCompoundDrawablePadding(dpToPx(tv.getContext(), padding));
        // Passing null clears any top, right and bottom drawables already on the view.
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /***
     * 给TextView添加color
     *
     * @param textView
     *            TextView
     * @param content
     *            文案
     * @param key
     *            改变标示文字
     * @param color
     *            改变文字颜色
     */
    public static void setTextContentColor(TextView textView, String content, String key, int color) {
        // Only the first occurrence of key is colored, and color is a color value, not a resource
        // id. key must not be null; an empty key is found at 0 and colors nothing.
        int index = content.indexOf(key);
        if (index == -1) {
            textView.setText(content);
        } else {
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            SpannableString startSpan = new SpannableString(content);
            startSpan.setSpan(new ForegroundColorSpan(color), index, key.length() + index,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(startSpan);
        }
    }

    /** 设置输入框的获取焦点监听和文字改变，内容删除按钮，控制显示和隐藏 */
    public static TextWatcher getTextWatcher(final EditText et, final ImageView iv) {
        // Replaces any focus listener already set on et, since a view holds only one.
        et.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (et.getText().toString().length() > 0) {
                        // Puts the cursor at the end of the existing text when the field gains
                        // focus.
                        et.setSelection(et.getText().length());
                        iv.setVisibility(View.VISIBLE);
                        iv.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                et.setText("");
                            }
                        });
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }

                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The watcher is not registered here; the caller must add it with
        // et.addTextChangedListener for the clear button to follow typing.
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et.hasFocus() && s.length() > 0) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the text fires onTextChanged with length 0, which hides the
                            // button again.
                            et.setText("");
                        }
                    });
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * 验证手机号码是否正确
     *
     * @return boolean true：手机号码正确
     */
    public static boolean telJudge(Context context, String tel) {
        boolean result = false;
        // Checks run in order and stop at the first failure, so at most one toast is shown per
        // call.
        if (strNullMeans(tel)) {
            Utils.Toast(context, "请输入手机号");
        } else {
            if (!strLength(tel, 11)) {
                Utils.Toast(context, "请输入11位手机号码");
            } else {
                // Accepts 1 followed by 3, 4, 5, 7 or 8 and nine more digits: "13812345678"
                // passes, "12812345678" fails.
                String check = "^(1[34587])\\d{9}$";
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(tel);
                if (!matcher.matches()) {
                    Utils.Toast(context, "请输入正确的手机号码");
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void newBtnNum() {
        // The previous ValidateButton is stopped before being replaced, so only the newest one
        // stays referenced here.
        if (GlobalInfo.vb != null) {
            GlobalInfo.vb.stopButtonThread();
            GlobalInfo.vb = null;
        }
        GlobalInfo.vb = new ValidateButton();
        GlobalInfo.vb.getRunTime();
    }

    public static int getBtnTime() {
        if (GlobalInfo.vb != null) {
            // Example: getTime() of 15000 gives 60 - 15 = 45; with no ValidateButton the result is
            // 0.
            return 60 - (int) (GlobalInfo.vb.getTime() / 1000);
        } else {
            return 0;
        }
    }

    /**
     * 链接参数拼接 非第一次 前面有&
     *
     * @param key
     * @param value
     * @return
     */
    public static String appendUrl(String key, Object value) {
        StringBuilder buffer = new StringBuilder("");
        // Example: ("page", 2) gives "&page=2". Key and value are not URL-encoded, and a null
        // value becomes "null".
        buffer.append("&").append(key).append("=").append(value);
        return buffer.toString();
    }

    /**
     * 链接参数拼接 第一次 前面有?
     *
     * @param key
     * @param value
     * @return
     */
    public static String appendUrlFrist(String key, Object value) {
        StringBuilder buffer = new StringBuilder("");
        // Example: ("id", 5) gives "?id=5"; use it for the first parameter and appendUrl for the
        // rest.
        buffer.append("?").append(key).append("=").append(value);
        return buffer.toString();
    }

    /**
     * 统一处理null 和“null” 转化为“”
     *
     * @param str
     * @return
     */
    public static String getFitStr(String str) {
        return strNullMeans(str) ? "" : str;
    }

    public static String getFitStr(String left, String str, String right) {
        // Example: ("(", "3", ")") gives "(3)"; a null or "null" str gives "" without the
        // surrounding parts.
        return strNullMeans(str) ? "" : left + str + right;
    }

    /**
     * create imageview
     *
     * @param context
     * @param rightMargin
     * @param resImg
     * @param width
     * @param height
     * @return
     */
    public static ImageView createImageView(Context context, int rightMargin, int resImg, int width, int height,
                                            OnClickListener onClickListener) {
        ImageView iv = new ImageView(context);
        // Width, height and margin are in dp; these are LinearLayout params, so the view is meant
        // for a LinearLayout such as the one createLinearLayout builds.
        LayoutParams params = new LayoutParams(dpToPx(context, width),
                dpToPx(context, height));
        if (rightMargin > 0)
            params.rightMargin = dpToPx(context, rightMargin);
        iv.setLayoutParams(params);
        iv.setImageResource(resImg);
        iv.setOnClickListener(onClickListener);
        return iv;
    }

    /**
     * create horizontal linearlayout
     *
     * @param context
     * @return
     */
    public static LinearLayout createLinearLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * Get current apk system name - the app Name
     *
     * @param context
     * @return
     */
    public static synchronized String getAppName(
            Context context) {
        if (appName == null)
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                int labelRes = packageInfo.applicationInfo.labelRes;
                return context.getResources().getString(labelRes);
            } catch (Exception e) {
                e.printStackTrace();
                appName = "";
            }
        return appName;
    }

    /**
     * 时间返回当前时间
     *
     * @param str
     *            需要转化时间的string
     * @param pattern
     *            str的日期格式
     * @return
     */
    public static String showDate(String str, String pattern) {
        Date date = new Date();
        try {
            // On a parse failure date stays as the current time.
            date = new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
        }

        // The pattern must place year, month, day, hour and minute at offsets 0-3, 5-6, 8-9, 11-12
        // and 14-15, as "yyyy-MM-dd HH:mm:ss" does; otherwise the substrings or number parsing
        // below throw.
        String datetime = Utils.format(date, pattern);
        Long yearNum = Long.parseLong(datetime.substring(0, 4));
        Integer month = Integer.parseInt(datetime.substring(5, 7));
        int day = Integer.parseInt(datetime.substring(8, 10));
        String hour = datetime.substring(11, 13);
        String minute = datetime.substring(14, 16);

        long addtime = date.getTime();

        String result = "";
        long today = System.currentTimeMillis();// 毫秒
        Date now = new Date(today);
        String now_datetime = Utils.format(now, pattern);
        int now_day = Integer.parseInt(now_datetime.substring(8, 10));
        // 相差时间
        long temptime = today - addtime;
        // Splits the elapsed time into whole units: 93,784,000 ms gives 1 day, 2 hours, 3 minutes
        // and 4 seconds.
        long daytime = temptime / 1000 / 60 / 60 / 24;
        long hourtime = temptime / 1000 / 60 / 60 - (daytime * 24);
        long minutetime = temptime / 1000 / 60 - (daytime * 24 * 60) - (hourtime * 60);
        long secondtime = temptime / 1000 - (daytime * 24 * 60 * 60) - (hourtime * 60 * 60) - (minutetime * 60);
        // A daytime of 1 gives the 前天 label; 2 or more days give the full date, with the year cut
        // to two digits by % 100.
        if (daytime > 0) {
            if (daytime > 0 && daytime < 2) {
                result = "前天" + "" + "  " + hour + ":" + minute + "" + "";
            } else {
                result = yearNum % 100 + "" + "年" + month + "月" + " " + day + "日" + "" + "  " + hour + ":" + minute + ""
                        + "";
            }
        } else if (hourtime > 0) {
            // Compares only the day of month, so a time two hours back across midnight gets the 昨天
            // label.
            if (day != now_day) {
                result = "昨天" + "" + "  " + hour + ":" + minute + "" + "";
            } else {
                result = "今天" + "" + "  " + hour + ":" + minute + "" + "";
            }

        } else if (minutetime > 0) {
            // Under 15 minutes shows 刚刚; 20 minutes gives "20分 前". A time in the future makes
            // every difference negative and ends in the seconds branch.
            if (minutetime > 0 && minutetime < 15) {
                result = "刚刚" + "" + "  ";
            } else {
                result = minutetime + "分" + "" + " 前";
            }
        } else {
            result = secondtime + "秒" + "" + " 前";
        }

        return result;
    }

    /**
     * @param date
     *            需要转化string的date
     * @param pattern
     *            str的日期格式
     * @return 根据传入的格式返回需要的日期string
     */
    public static String format(Date date, String pattern) {
        // Uses the default locale, unlike a formatter created with an explicit locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * @param str 需要去掉\r和\n的字符串
     * @return
     */
    public static String getString(String str) {
        // Removes carriage returns and line feeds only; str must not be null.
        String result = str.replace("\r", "");
        result = result.replace("\n", "");
        return result;
    }


    public static void isExit(final Activity activity, final UpdateUi uu) {
        DialogUtils.showExitDialog(activity, "是否退出应用？", new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // Runs only after the user confirms; the caller's callback gets "" before
                // System.exit(0) ends the process, so nothing after it runs.
                CacheActivityManager.finishActivity();
                GlobalInfo.init();
                if (uu != null)
                    uu.updateUI("");
                System.exit(0);

            }
        });
    }

    /**
     * 格式化单位
     *
     * @param size
     *            long
     * @return String
     */
    public static String formetFileSize(long size) {
        // Zero or negative sizes give "0MB".
        if (size <= 0)
            return "0MB";
        DecimalFormat df = new DecimalFormat("#.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        String fileSizeString = "";
        // Each threshold is a power of 1024; 1536 gives 1536/1024 = "1.50KB", 1572864 gives
        // "1.50MB". The separator follows the default locale.
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }
    public static String formatTime(int second) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Example: 125 gives "2分5秒", 45 gives "45秒".
        if (second > 60)
            stringBuilder.append(second / 60).append("分");
        stringBuilder.append(second % 60).append("秒");
        return stringBuilder.toString();
    }

    public static boolean VersionJudge(String versionNew, String versionOld) {
        boolean flag = false;
        // True only when versionNew is strictly greater than versionOld; an empty value on either
        // side gives false.
        if (strNullMeans(versionNew) || strNullMeans(versionOld))
            return false;
        List<Integer> listNew = new ArrayList<Integer>();
        List<Integer> listOld = new ArrayList<Integer>();
        String[] strNew = versionNew.split("\\.");
        String[] strOld = versionOld.split("\\.");
        for (String s : strNew)
            listNew.add(Integer.parseInt(s));
        for (String s : strOld)
            listOld.add(Integer.parseInt(s));
        for (int i : listNew) {
            Utils.Log(i + "");
        }
        for (int i : listOld) {
            Utils.Log(i + "");
        }
        int length;
        if (listNew.size() >= listOld.size()) {
            length = listNew.size();
        } else {
            length = listOld.size();
        }
        // The shorter list is padded with zeros, so "1.2" and "1.2.0" compare equal and give
        // false.
        if (listNew.size() < length) {
            for (int i = listNew.size(); i < length; i++) {
                listNew.add(0);
            }
        }
        if (listOld.size() < length) {
            for (int i = listOld.size(); i < length; i++) {
                listOld.add(0);
            }
        }
        for (int i = 0; i < length; i++) {
            Utils.Log(listNew.get(i) + "|" + listOld.get(i));
            // The first differing part decides; later parts are never looked at.
            if (listNew.get(i).floatValue() > listOld.get(i).floatValue()) {
                flag = true;
                break;
            } else if (listNew.get(i).floatValue() == listOld.get(i).floatValue()) {
                continue;
            } else {
                break;
            }
        }
        return flag;
    }

    /**
     * True when no user is logged in, and the login screen is then opened; false for a logged-in
     * user, so callers go on with {@code if (!Utils.needsLogin(activity))}.
     */
    public static boolean needsLogin(Activity activity){
        boolean loginNeeded = true;
        if(GlobalInfo.userInfo==null){
            Bundle _bundle = new Bundle();
            // LoginActivity receives mode 1 in its extras.
            _bundle.putInt("mode", 1);
            IntentUtils.goTo(activity, LoginActivity.class,_bundle);
        } else{
            loginNeeded = false;
        }
        return loginNeeded;
    }

    @SuppressLint("RestrictedApi")
    public static void onActivityResult(FragmentManager fm, int requestCode, int resultCode, Intent data) {
        // The upper 16 bits are read as the fragment's position plus one and the lower 16 bits as
        // the fragment's own code: 0x20005 selects fragment 1 and delivers 5. Zero in the upper
        // bits means no fragment started the request, and nothing is delivered.
        int index = requestCode >> 16;
        if (index != 0) {
            index--;
            // An out-of-range position or a null fragment list returns without delivering.
            if (fm.getFragments() == null || index < 0
                    || index >= fm.getFragments().size()) {
                return;
            }
            Fragment frag = fm.getFragments().get(index);
            if (frag != null) {
                handleResult(frag, requestCode, resultCode, data);
            }
        }
    }

    private static void handleResult(Fragment frag, int requestCode,
                              int resultCode, Intent data) {
        // The fragment and, recursively, all its child fragments each receive the result with the
        // same masked code.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }
    public static Fragment getRootFragment(Fragment fragment) {
        Fragment _fragment = fragment;
        // Walks up the parent chain to the topmost fragment; a null argument returns null.
        while (_fragment != null && _fragment.getParentFragment() != null){
            _fragment = _fragment.getParentFragment();
        }
        return _fragment;
    }

}
