/*
 * Collects feedback text of up to 400 characters plus up to six images, and submits them to a
 * server. Typing updates the remaining-character label and whether submit is enabled. Images come
 * from the system picker (request 1000), a path list (100) or the preview screen (101), and each
 * one passes through addImage. addImage fills imageViews slots in order and turns the slot after
 * the last image into the "add" button. The static pendingText and pendingImagePaths keep a draft
 * across fragment instances: saveDraft writes them on pause and back, restoreDraft reads them when
 * the views are built, and resetState empties them after a successful submit. Submission runs on
 * TaskExecutor: it posts the text and device info, uploads each image once an id comes back, then
 * reports the result on the UI thread.
 */
package app.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import app.activity.BaseFragment;
import app.core.AppContextHolder;
import app.codec.TextCodec;
import app.common.CommonParams;
import app.device.DeviceProvider;
import app.dialog.AlertDialogBuilder;
import app.imageutil.ImageUtils;
import app.model.ImageItem;
import app.preview.ImagePreviewFragment;
import app.util.ImageUriUtils;
import app.util2.Launcher;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.widget.RelativeLayoutEx;
import cn.velverio.component.widget.image.AsyncImageView;
import cn.velverio.setting.activity.FeedbackActivity;

import config.Statistics;

import http.HttpHelper;
import http.RequestMsg;
import http.ResponseMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import task.Task;
import task.TaskExecutor;

/**
 * 意见反馈Fragment
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    static {
        registerRoute(FeedbackFragment.class, FeedbackActivity.class);
    }

    /** 当前已选图片数量，也是"添加图片"按钮所在的位置 */
    private int imageCount = 0;
    /** 图片视图，最多6个 */
    private AsyncImageView imageViews[];

    /**
     * Its length drives charCountView and the submit state, and its trimmed text becomes the draft
     * text.
     */
    private EditText inputEditText;
    /**
     * Shows 400 minus the current length, so the value goes negative once the text is too long.
     */
    private TextView charCountView;
    /**
     * Resolved in onCreate only when an activity is attached. While it is null, hideSoftInput
     * returns false.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Set only by resetState after a successful submit. From then on saveDraft returns at once, so
     * the later onPause does not write the submitted content back into the static draft.
     */
    private boolean draftCleared = false;


    /**
     * 记录选择的图片的数据
     */
    private ArrayList<ImageItem> imageItems;

    /**
     * 内存态缓存 - 选中图片的路径(草稿)
     */
    private static List<String> pendingImagePaths;

    /**
     * 内存态缓存 - 输入框的内容(草稿)
     */
    private static String pendingText;


    /**
     * Attached to the root layout in onCreateView. onDown always returns false, and
     * onInterceptTouch compares the event's down time with downTime, which every branch of onDown
     * leaves at 0.
     */
    private RelativeLayoutEx.TouchListener touchListener = new RelativeLayoutEx.TouchListener() {

        /** down 事件的时间 */
        private long downTime = 0;

        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            // 判断是否为同一个 down 事件
            if (downTime == event.getDownTime()) { return true; }

            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // A touch inside the input only hides the keyboard. A touch outside also clears the
            // input's focus, but only when hideSoftInput reports success. It reports failure when
            // there is no window token, no input method manager, or the manager hid nothing.
            if (FeedbackFragment.this.isTouchInside(event)) {
                // 触摸发生在控件内部, 隐藏软键盘
                hideSoftInput();
                downTime = 0;
            } else {
                // 触摸发生在控件外部, 隐藏软键盘, 并且失去焦点
                if (hideSoftInput()) { // 隐藏软键盘成功时, 输入框失去焦点
                    downTime = 0;
                    if (FeedbackFragment.this.inputEditText != null) {
                        FeedbackFragment.this.inputEditText.clearFocus();
                    }
                } else { // 如果隐藏软键盘失败, 什么都不用做
                    downTime = 0;
                }
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cast requires the layout's root to be a RelativeLayoutEx; any other root throws
        // ClassCastException here.
        RelativeLayoutEx view = (RelativeLayoutEx) inflater.inflate(LayoutRes.layout_fragment_feedback, null);
        view.setOnDownListener(this.touchListener);

        this.charCountView = view.findViewById(IdRes.number);
        // Starts at the full allowance before any text exists; refreshCharCount takes over from
        // the first edit.
        this.charCountView.setText(String.valueOf(400));

        this.inputEditText = view.findViewById(IdRes.input_edit);
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole current length rather than the change counts, so pasting or
                // deleting many characters at once still gives the right number.
                refreshCharCount(inputEditText.getText().length());
            }
            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
        this.inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is visible only while the input is unfocused.
                if (!hasFocus) {
                    inputEditText.setHint(StringRes.prompt_input_feedback_content);
                } else {
                    inputEditText.setHint("");
                }
            }

        });
        this.inputEditText.clearFocus();

        // Submit stays disabled until refreshCharCount sees a length from 1 to 400.
        this.disableSubmit();

        // Must run after the text watcher is attached. restoreDraft may set the draft text, which
        // fires refreshCharCount and re-enables submit.
        this.initImageViews(view);

        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.setTitle(StringRes.module_mine_feedback);
        this.setTopBarIcon(DrawableRes.top_bar_icon);
        // The right top-bar button acts as submit and is handled in onRightButtonClick.
        this.setRightButtonText(StringRes.common_complete);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActivity() != null) {
            this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the image picker or preview covers this page, so the
        // static draft always matches the latest state.
        this.saveDraft();
    }

    @Override
    public boolean onBackPressed() {
        // The toast appears only when saveDraft found text or images to keep. Back navigation
        // continues either way.
        if (this.saveDraft()) {
            Launcher.showToast(getActivity(), StringRes.tips_feedback_saved);
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before the request code is checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // 1000 is the code openImagePicker starts the picker with.
        if (requestCode == 1000) {
            this.handleImagePickerResult(data);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
        // Paths arrive as a string array, and each becomes an ImageItem. Once six images are held,
        // addImage shows a toast for every extra path and drops it.
        case 100: {
            if (data == null) {
                return;
            }
            String imgList[] = data.getStringArrayExtra("key_img_list");
            if (imgList == null || imgList.length == 0) {
                return;
            }
            for (String path : imgList) {
                this.addImage(this.createImageItem(path));
            }
            break;
        }
        // The preview returns the whole list after its edits, so imageItems is cleared and rebuilt
        // through addImage from slot 0.
        case 101: { // from ImagePreviewFragment
            if (data == null) {
                return;
            }
            List<ImageItem> imageList = data.getParcelableArrayListExtra("key_img_list");
            this.imageItems.clear();
            if (imageList == null ||  imageList.isEmpty()) {
                // With an empty list, slot 0 becomes the add button.
                this.imageCount = 0;
                this.imageViews[imageCount].setScaleType(ScaleType.CENTER_INSIDE);
                this.imageViews[imageCount].setImageResource(DrawableRes.add);
                this.imageViews[imageCount].setVisibility(View.VISIBLE);
            } else {
                for (ImageItem image : imageList) {
                    this.addImage(image);
                }
            }

            // Hides every slot after the add-button slot. Example: with imageCount 2, slots 5, 4
            // and 3 are hidden, slots 0–1 show images and slot 2 is the add button. With
            // imageCount 6 the loop body never runs.
            for (int i = this.imageViews.length - 1; this.imageCount < i; --i) {
                this.imageViews[i].setImageDrawable(null);
                this.imageViews[i].setVisibility(View.GONE);
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    @Override
    protected void onRightButtonClick(View v) {
        // Only a zero-length text is rejected here; whitespace-only text passes on to
        // submitFeedback.
        String content = this.inputEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Launcher.showToast(getActivity(), StringRes.prompt_input_feedback_empty);
        } else {
            this.submitFeedback(content);
        }
    }

    /**
     * 初始化图片选择器视图
     */
    private void initImageViews(View parent) {
        // Index order matches image_1 to image_6 and the mapping in onClick.
        this.imageViews = new AsyncImageView[6];
        this.imageViews[0] = parent.findViewById(IdRes.image_1);
        this.imageViews[0].setOnClickListener(this);
        this.imageViews[1] = parent.findViewById(IdRes.image_2);
        this.imageViews[1].setOnClickListener(this);
        this.imageViews[2] = parent.findViewById(IdRes.image_3);
        this.imageViews[2].setOnClickListener(this);
        this.imageViews[3] = parent.findViewById(IdRes.image_4);
        this.imageViews[3].setOnClickListener(this);
        this.imageViews[4] = parent.findViewById(IdRes.image_5);
        this.imageViews[4].setOnClickListener(this);
        this.imageViews[5] = parent.findViewById(IdRes.image_6);
        this.imageViews[5].setOnClickListener(this);

        // Must exist before restoreDraft, because addImage appends to it.
        this.imageItems = new ArrayList<>();

        this.restoreDraft();
    }

    @Override
    public void onClick(View v) {
        int targetIdx = -1;
        if (v.getId() == IdRes.image_1) {
            targetIdx = 0;
        } else if (v.getId() == IdRes.image_2) {
            targetIdx = 1;
        } else if (v.getId() == IdRes.image_3) {
            targetIdx = 2;
        } else if (v.getId() == IdRes.image_4) {
            targetIdx = 3;
        } else if (v.getId() == IdRes.image_5) {
            targetIdx = 4;
        } else if (v.getId() == IdRes.image_6) {
            targetIdx = 5;
        }

        // A tap on the slot at imageCount, which is the add button, opens the picker. A tap on any
        // other known slot opens the preview at that index. Example: with two images, slot 2 picks
        // and slot 0 previews.
        if (targetIdx == this.imageCount) {
            this.openImagePicker();
        } else if (targetIdx != -1){
            this.openImagePreview(targetIdx);
        }
    }

    /**
     * 调用内置Intent动作选取图片
     */
    private void openImagePicker() {
        // 选择媒体文件
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lets the picker return several images, which then arrive as ClipData rather than
        // getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        try {
            // A failure to start the picker, such as no app handling the intent, is only logged.
            this.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            FtLog.e("FeedbackFragment", "onPhotoClick -> startActivityForResult exception = " + Log.getStackTraceString(e));
        }
    }

    /**
     * 处理相册选图结果：在后台保存图片，再回到主线程添加到界面
     */
    private void handleImagePickerResult(Intent data) {
        if (data == null) {
            return;
        }
        final List<Uri> imageUris = new ArrayList<>();
        // A single selection comes through getData; otherwise every ClipData item that has a URI
        // is collected.
        if (data.getData() != null) {
            imageUris.add(data.getData());
        } else {
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item != null && item.getUri() != null) {
                        imageUris.add(item.getUri());
                    }
                }
            }
        }
        if (imageUris.isEmpty()) {
            FtLog.i("FeedbackFragment", "handleImagePickerResult -> imageUris is empty, data=" + data);
            return;
        }
        // Copying the images to local files runs off the UI thread. addImage touches views, so it
        // is posted back with runOnUiThread.
        TaskExecutor.getInstance().submit(new Task.Callback() {
            @Override
            public Object execute(Task.Context taskEnv) {
                final List<String> imagePaths = saveImagesFromUri(imageUris);
                if (imagePaths.isEmpty()) {
                    FtLog.i("FeedbackFragment", "handleImagePickerResult -> imagePathList is empty");
                    return null;
                }
                AppContextHolder.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String path : imagePaths) {
                            addImage(createImageItem(path));
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * 将选中图片的 Uri 保存为本地文件，返回文件路径
     */
    private List<String> saveImagesFromUri(List<Uri> imageUris) {
        List<String> imagePaths = new ArrayList<>();
        Context context = getContext();
        // Without a context the empty list is returned, so the caller logs and adds nothing.
        if (context == null) {
            FtLog.i("FeedbackFragment", "saveImagesFromUri -> context is null");
            return imagePaths;
        }
        int size = imageUris.size();
        for (int i = 0; i < size; i++) {
            Uri uri = imageUris.get(i);
            String path = ImageUriUtils.INSTANCE.saveImageToCache(context, uri);
            // An image whose copy gave an empty path is silently left out.
            if (!TextUtils.isEmpty(path)) {
                imagePaths.add(path);
            }
        }
        return imagePaths;
    }

    private void openImagePreview(int targetIdx) {
        Bundle args = new Bundle();
        args.putInt("key_current_index", targetIdx);
        // The preview receives the current list and returns its edited version under request code
        // 101.
        args.putParcelableArrayList("key_img_list", this.imageItems);
        this.startFragmentForResult(ImagePreviewFragment.class, args, 101);
    }

    /**
     * 根据剩余字数，改变计数字体颜色
     */
    private void refreshCharCount(int length) {
        // Worked cases: 0 characters shows 400 in grey with submit disabled; 1–400 shows grey with
        // submit enabled; 405 shows -5 in red with submit disabled.
        this.charCountView.setText(String.valueOf(400 - length));
        if (length <= 400 && length > 0) {
            this.charCountView.setTextColor(this.getResources().getColor(ColorRes.color_cccccc));
            this.enableSubmitButton();
        } else if (length == 0) {
            this.charCountView.setTextColor(this.getResources().getColor(ColorRes.color_cccccc));
            this.disableSubmit();
        } else {
            this.charCountView.setTextColor(Color.RED);
            this.disableSubmit();
        }
    }

    /**
     * 判断触摸点是否在输入框内
     */
    private boolean isTouchInside(MotionEvent event) {
        if (this.inputEditText == null) {
            return false;
        }

        Rect visibleRect = new Rect(); // 可见范围的区域
        // Raw coordinates are used so the pointer matches the input's global rectangle rather than
        // coordinates local to the root view.
        this.inputEditText.getGlobalVisibleRect(visibleRect, null);
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        return visibleRect.contains(x, y);
    }

    private boolean hideSoftInput() {
        if (this.inputEditText == null) {
            return false;
        }
        if (this.inputEditText.getWindowToken() == null) {
            return false;
        }
        if (this.inputMethodManager == null) {
            return false;
        }
        // Returns the input method manager's own report of whether it hid the keyboard.
        return this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), 0);
    }

    private void disableSubmit() {
        this.setSubmitEnabled(false);
    }

    private void enableSubmitButton() {
        this.setSubmitEnabled(true);
    }

    /**
     * 提交成功后弹出提示框，确认后清除草稿并退出页面
     */
    private void showSuccessAndFinish() {
        FtLog.i("FeedbackFragment", "showSuccessDialog");

        AlertDialogBuilder dialog = new AlertDialogBuilder(this.getContext());
        dialog.setTitle(this.getString(StringRes.module_mine_feedback));
        dialog.setMessage(this.getString(StringRes.feedback_success_prompt_tips));
        dialog.setPositiveText(this.getString(StringRes.dialog_positive_button));
        // resetState runs first, then the base class's onBackPressed is called directly. This
        // bypasses this class's override, so no draft is saved and no "saved" toast appears after
        // a successful submit.
        dialog.setPositiveAction(this.getMainHandler(), new Runnable() {
            @Override
            public void run() {
                resetState();
                FeedbackFragment.super.onBackPressed();
            }
        });
        // Not cancelable, so the positive button is the only way to leave the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 提交反馈成功
     */
    private void onSubmitSucceeded() {

        // Called from the HTTP callback, so the UI work is posted to the main thread. Submit is
        // re-enabled before the dialog is shown.
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                enableSubmitButton();
                showSuccessAndFinish();
            }
        });
    }

    /**
     * 提交反馈失败，提示失败
     */
    private void onSubmitFailed() {
        // The input and the draft are left untouched, so the user can retry.
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Launcher.showToast(getActivity(), StringRes.feedback_fail_prompt_tips);
                enableSubmitButton();
            }
        });
    }


    /**
     * 提交反馈的数据
     *
     * @param contentText 反馈文字内容
     */
    private void submitFeedback(String contentText) {
        // Disabling submit first stops a second tap from starting another submission while this
        // one runs.
        this.disableSubmit();
        this.showLoading(StringRes.feedback_publishing);
        TaskExecutor.getInstance().submit(new Task.Callback() {
            @Override
            public Object execute(Task.Context taskEnv) {
                // Reads the field again on the worker thread instead of reusing contentText.
                String logid = encodeText(inputEditText.getText().toString());
                RequestMsg requestMsg = new RequestMsg();
                requestMsg.uri = RequestMsg.createUri(Statistics.FEEDBACK_SUBMIT, CommonParams.getCommonParams());
                Bundle params = new Bundle();
                params.putString("content", contentText);
                params.putString("logid", logid);
                // Holds a JSON string of model, brand and OS release, or an empty string if
                // building it fails.
                params.putString("extra", buildDeviceInfo()); //其它补充信息，终端信息：型号，版本
                requestMsg.params = params;

                HttpHelper.getInstance().requestAsync(requestMsg, new HttpHelper.ResponseCallback() {

                    @Override
                    public void onResponse(ResponseMsg responseMsg) {
                        // Success requires HTTP 200, a JSON code of 0 and a data object with an
                        // id. Every other path, including a null body or a JSONException, falls
                        // through to onSubmitFailed.
                        if (responseMsg.body != null) {
                            FtLog.i("FeedbackFragment", "submitFeedback mHttpStatusCode = " + responseMsg.code);
                            if (responseMsg.code == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseMsg.body.toString());
                                    FtLog.i("FeedbackFragment", "submitFeedback jsonObject.toString() = " + jsonObject.toString());
                                    if (jsonObject.has("code") && jsonObject.getInt("code") == 0 && jsonObject.has("data")) {
                                        JSONObject itemObject = jsonObject.getJSONObject("data");
                                        if (itemObject.has("id")) {
                                            int feedback_id = itemObject.getInt("id");
                                            // Images are uploaded one at a time, each blocking
                                            // inside this callback, before success is reported. A
                                            // failed image upload is only logged and does not
                                            // change the outcome.
                                            for(int i = 0; i < imageItems.size(); i++) {
                                                ImageItem item = imageItems.get(i);
                                                uploadImageFile(feedback_id, item.getPath());
                                            }

                                            onSubmitSucceeded();
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    FtLog.e("FeedbackFragment", "submitFeedback: " + e);
                                }
                            }
                        } else {
                            FtLog.e("FeedbackFragment", "submitFeedback ResponseMsg is null");

                        }

                        onSubmitFailed();
                    }
                });

                return null;
            }
        });
    }

    private void uploadImageFile(int feedbackId, String path) {
        // Each image is prepared for upload first; when preparation gives nothing, this image is
        // skipped.
        ImageUtils.ImageInfo imageInfo = ImageUtils.resolveUploadImage(path, false);
        if (imageInfo == null) {
            FtLog.e("FeedbackFragment", "process image failed in feed post.");
            return;
        }

        RequestMsg requestMsg = new RequestMsg();
        Bundle params = CommonParams.getCommonParams();
        // The feedback id is added to the common parameters and carried in the URI, while the file
        // travels separately through filePath.
        params.putString("feedback_id", String.valueOf(feedbackId));
        requestMsg.uri = RequestMsg.createUri(Statistics.FEEDBACK_UPLOAD_IMAGE, params);
        requestMsg.filePath = imageInfo.path;

        FtLog.v("FeedbackFragment", "requestMsg.Uri : " + requestMsg.uri.toString());
        FtLog.v("FeedbackFragment", "requestMsg.mFilePath : " + requestMsg.filePath);

        // A blocking request; its result is only logged.
        ResponseMsg responseMsg = HttpHelper.getInstance().requestSync(requestMsg);

        if (responseMsg != null && responseMsg.body != null) {
            if (responseMsg.code == 200) {
                FtLog.v("FeedbackFragment", "uploadImageResult : " + responseMsg.body.toString());
                try {
                    JSONObject result = new JSONObject(responseMsg.body.toString());
                    if (result.getInt("code") == 0) { // 正确
                        FtLog.v("FeedbackFragment", "uploadImageSuccess.");
                    } else {
                        FtLog.v("FeedbackFragment", "uploadImageFailed.");
                    }
                } catch (JSONException ex) {
                    FtLog.v("FeedbackFragment", "uploadImageFailed. JSONException");
                }
            }
        }
    }

    /**
     * 根据路径创建图片数据
     */
    private ImageItem createImageItem(String path) {
        return new ImageItem(path);
    }

    /**
     * 图片数量已满，提示用户并返回
     * 保存选择的图片
     * 更新控件显示
     */
    private void addImage(ImageItem image) {
        // Caps the list at six. Further images are dropped with a toast.
        if (6 == this.imageItems.size()) {
            Launcher.showAppToast(AppContextHolder.getAppContext(), StringRes.size_of_img_select);
            return;
        }

        // The new image goes into the slot at the current size, and the slot after it becomes the
        // add button unless six are filled. Example: with two items, the image goes into slot 2,
        // imageCount becomes 3 and slot 3 shows the add button.
        int currentPicIdx = this.imageItems.size();
        this.imageItems.add(image);
        // 显示新选中的图片并添加一个添加图片按钮
        this.imageViews[currentPicIdx].setScaleType(ScaleType.CENTER_CROP);
        this.imageViews[currentPicIdx].setVisibility(View.VISIBLE);
        this.imageViews[currentPicIdx].setAsyncImage(image.getPath());

        this.imageCount = currentPicIdx + 1;
        if (this.imageCount < 6) {
            // 显示添加图片按钮
            this.imageViews[this.imageCount].setScaleType(ScaleType.CENTER_INSIDE);
            this.imageViews[this.imageCount].setImageResource(DrawableRes.add);
            this.imageViews[this.imageCount].setVisibility(View.VISIBLE);
        }
        // Keeps the static draft paths in step with every added image.
        this.syncImageItemsToPaths();
    }

    /**
     * 保存当前草稿内容
     */
    private boolean saveDraft() {
        // After a successful submit nothing is saved and false is returned.
        if (this.draftCleared) {
            return false;
        }
        boolean needSave = false;
        // Text is trimmed, so whitespace-only input is stored as an empty draft.
        String text = this.inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            pendingText = "";
        } else {
            needSave = true;
            pendingText = text;
        }

        // Returns true when there is text or at least one image worth keeping.
        if (this.syncImageItemsToPaths()) {
            needSave = true;
        }
        return needSave;
    }

    /**
     * 重置草稿状态
     */
    private void resetState() {
        this.draftCleared = true;
        pendingText = "";
        // Also sets draftCleared, so later saveDraft calls leave the emptied draft alone.
        if(pendingImagePaths != null &&  pendingImagePaths.size() > 0) {
            pendingImagePaths.clear();
        }
    }

    /**
     * 同步选中图片的路径到内存态缓存
     */
    private boolean syncImageItemsToPaths() {
        boolean needSave = false;
        // Replaces the static list's contents with the current paths, or clears it when there are
        // no images. Returns true only when at least one image exists.
        if (this.imageItems != null && this.imageItems.size() > 0) {
            needSave = true;
            if (pendingImagePaths == null) {
                pendingImagePaths = new ArrayList<>();
            } else {
                pendingImagePaths.clear();
            }
            for (ImageItem imageItem : this.imageItems) {
                pendingImagePaths.add(imageItem.getPath());
            }
        } else if (pendingImagePaths != null && pendingImagePaths.size() > 0) {
            pendingImagePaths.clear();
        }
        return needSave;
    }

    /**
     * 恢复草稿所在状态
     */
    private void restoreDraft() {
        // 恢复草稿中仍存在的图片
        if (pendingImagePaths != null && pendingImagePaths.size() > 0) {
            // Copies and then clears the static list, because each addImage call rebuilds it from
            // imageItems. Draft files that no longer exist are skipped. Example: three draft paths
            // with one file deleted restore two images, put the add button in slot 2 and leave two
            // paths in the draft.
            List<String> temp = new ArrayList<>(pendingImagePaths);
            pendingImagePaths.clear();
            int size = 0;
            for (String draftPath : temp) {
                File draftFile = new File(draftPath);
                if (draftFile.exists()) {
                    this.addImage(this.createImageItem(draftPath));
                    ++size;
                }
            }
            // 如果文件不存在，则显示添加IMG
            if (size == 0) {
                // When no draft file survives, addImage never ran, so slot 0 is made the add
                // button here.
                this.imageViews[0].setScaleType(ScaleType.CENTER_INSIDE);
                this.imageViews[0].setImageResource(DrawableRes.add);
                this.imageViews[0].setVisibility(View.VISIBLE);
            }
        } else if (this.imageCount == 0) { // 没有草稿，则只显示添加IMG
            // With no draft, slot 0 is made the add button only when this instance has not placed
            // any image yet.
            this.imageViews[0].setScaleType(ScaleType.CENTER_INSIDE);
            this.imageViews[0].setImageResource(DrawableRes.add);
            this.imageViews[0].setVisibility(View.VISIBLE);
        }
        // 恢复内容
        if (!TextUtils.isEmpty(pendingText)) {
            // setText fires the watcher, which updates the count and submit state. pendingText is
            // then cleared so the text is restored only once.
            this.inputEditText.setText(pendingText);
            this.inputEditText.requestFocus();
            pendingText = "";
        }
    }

    /**
     * 编码并获取日志Id
     */
    private String encodeText(String text) {
        // Returns an empty string on an exception or an empty result, and never null.
        String logid = "";
        try {
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            logid = TextCodec.encode(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(logid)) {
            logid = "";
        }
        return logid;
    }

    /**
     * 构造终端信息
     */
    private String buildDeviceInfo() {
        // Produces a JSON string of model, manufacturer and OS release, or an empty string on
        // JSONException.
        String phoneModel = DeviceProvider.getModel();
        String phoneBrand = DeviceProvider.getManufacturer();
        String systemVersion = DeviceProvider.getRelease();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone_model", phoneModel);
            jsonObject.put("phone_brand", phoneBrand);
            jsonObject.put("system_version", systemVersion);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

}
