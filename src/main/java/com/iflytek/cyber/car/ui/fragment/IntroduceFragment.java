/*
 * Shows a web page in a WebView and lets the user save an image from it to the device's Pictures
 * folder. A long press on an image opens a confirm dialog. Confirming starts a worker thread that
 * downloads and decodes the image (url2bitmap), writes it as a file (save2Album) and then reports
 * the result (onSaveSuccess). Every result toast is posted back through the host activity's
 * runOnUiThread, because these steps run off the UI thread. The host activity is captured in
 * onAttach and must be an IntroduceActivity.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.iflytek.cyber.car.ui.activity.IntroduceActivity;
import com.iflytek.cyber.headset.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class IntroduceFragment extends Fragment {

    private IntroduceActivity activity;

    private WebView mWebView;
    private String url = "http://www.vendor.example/h5/2019/headsetfollow.html";
    private String picUrl;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // host; the stored activity is later used from the worker thread to post toasts and the
        // media-scan broadcast.
        activity = (IntroduceActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = view.findViewById(R.id.webView);
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8"); // 编码格式
        webSettings.setLoadsImagesAutomatically(true);//自动加载图片

        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        //隐藏滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);

        // Every link followed inside the page is loaded in this same WebView, and returning true
        // tells WebView the client has handled it. Any SSL error cancels that load instead of
        // proceeding.
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        this.mWebView.loadUrl(url);

        // The long press is consumed (returns true) only when it lands on an image or an image
        // inside a link; for anything else, returning false leaves WebView's default long-press
        // handling in place.
        mWebView.setOnLongClickListener(v -> {
            WebView.HitTestResult result = mWebView.getHitTestResult();
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("保存图片到本地");
                builder.setPositiveButton("确认", (dialogInterface, i) -> {
                    // For these two hit types getExtra holds the image source URL; save2Album
                    // derives the file name from the URL that this download was given.
                    picUrl = result.getExtra();
                    // The download runs on a new thread because url2bitmap does blocking network
                    // and file I/O.
                    new Thread(() -> url2bitmap(picUrl)).start();
                });
                builder.setNegativeButton("取消", (dialogInterface, i) -> {
                });
                builder.create().show();
                return true;
            }
            return false;
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on a worker thread. When the content length is known, the buffer is sized to the whole
     * body. Any exception during connect, read or decode shows a failure toast on the UI thread.
     * If decoding returns null, nothing is saved and no toast is shown.
     */
    public void url2bitmap(String imageUrl) {
        Bitmap bitmap;
        try {
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            int fileSize = ((HttpURLConnection) connection).getContentLength();
            connection.connect();

            InputStream inputStream = connection.getInputStream();

            // content length is -1 when the server does not send it
            BufferedInputStream bis = fileSize > 0
                    ? new BufferedInputStream(inputStream, fileSize)
                    : new BufferedInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();
            if (bitmap != null) {
                save2Album(bitmap, imageUrl);
            }
        } catch (Exception e) {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
            );
            e.printStackTrace();
        }
    }

    private void save2Album(Bitmap bitmap, String picUrl) {
        File picturesDir = new File(Environment.getExternalStorageDirectory(), "/Pictures");
        if (!picturesDir.exists()) {
            // mkdir creates only this one folder under external storage and its result is not
            // checked. A failure shows up as the IOException from FileOutputStream below.
            picturesDir.mkdir();
        }
        String[] pathSegments = picUrl.split("/");
        String fileName = pathSegments[pathSegments.length - 1];
        File file = new File(picturesDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(file);

        } catch (IOException e) {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, "保存失败，请检查读写手机存储权限是否开启", Toast.LENGTH_SHORT).show()
            );
            e.printStackTrace();
        }
    }

    /**
     * The scan broadcast asks the media scanner to index the new file so it appears in gallery
     * apps. It is sent together with the success toast on the UI thread.
     */
    private void onSaveSuccess(File file) {
        activity.runOnUiThread(() -> {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
        });
    }


}
