/*
 * An Activity, despite its name, that composes and posts a book share. It prefills the text with
 * the current PlayQueue book title and a link, shows the cover from the imgUrl intent extra, and
 * keeps a remaining-character counter. The share button checks the network and the text, then
 * posts through WeiboShareClient with this activity as listener. Success closes the screen; errors
 * show a toast.
 */
package cn.zenrevik.mingxi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.share.AuthHelper;
import cn.zenrevik.mingxi.share.weibo.WeiboShareClient;
import cn.zenrevik.mingxi.share.weibo.WeiboShareListener;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShareFragment extends Activity implements View.OnClickListener,
        WeiboShareListener {

    /**
     * Appended to the prefilled message in initViews.
     */
    private final String shareUrl = "http://t.cn/8k7933Q";
    /**
     * The counter subtracts the text length from this limit, so a 100-character text shows 40.
     */
    final int maxLength = 140;
    private EditText contentEdit;
    private Button shareButton;
    private Button cancelButton;
    private TextView titleText;
    TextView wordCountText;
    private ImageView coverImage;
    /**
     * Null when the starting intent has no imgUrl extra, and then onClick posts text only.
     */
    private String imageUrl;

    @Override
    public void onShareError(com.sina.weibo.sdk.a.c arg0) {
        // Stays empty when the message is not JSON with an error_code, so the else branch shows
        // the generic toast.
        String errorCode = "";
        try {
            JSONObject errorObj = new JSONObject(arg0.getMessage());
            errorCode = errorObj.getString("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only error code 20019 gets its own message; every other code falls through to the
        // network toast.
        if (errorCode.equals("20019")) {
            CommonUtil.showToast("不能连续发送两次相同微博！");
        } else {
            CommonUtil.showToast("网络不通畅，请稍后重试！");

        }
    }

    @Override
    public void onShareSuccess(String arg0) {
        CommonUtil.showToast("分享成功");
        // Only success closes the screen; after an error it stays open.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The platform requires requestWindowFeature before any content is set, which is why it
        // comes ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_item);
        initViews();
    }

    private void initViews() {
        imageUrl = getIntent().getStringExtra("imgUrl");
        shareButton = (Button) findViewById(R.id.sina_share_button);
        shareButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.share_blog_content);
        cancelButton = (Button) findViewById(R.id.share_cancel_button);
        cancelButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.publish_book_title);
        titleText.setText(PlayQueue.mBookTitle);
        coverImage = (ImageView) findViewById(R.id.publication_img);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, coverImage,
                App.getImageOptions());

        // The text is built from PlayQueue.mBookTitle, so it names whichever book the play queue
        // currently holds.
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("#悦声阅读#我正在用手机听书《")
                .append(PlayQueue.mBookTitle).append("》你也来听听吧~")
                .append(shareUrl).append(" (悦声阅读，最省流量省内存全免费听书应用)");
        contentEdit.setText(contentBuilder.toString());
        // Called after setText, so the first count reflects the prefilled text rather than the
        // full limit.
        initWordCount();
        contentEdit.setSelection(contentEdit.getText().length());
    }

    private void initWordCount() {
        wordCountText = (TextView) findViewById(R.id.share_blog_input_commend_number);
        wordCountText.setText("" + (maxLength - contentEdit.getText().length()));
        contentEdit.addTextChangedListener(new ShareTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_cancel_button:
                finish();
                break;
            case R.id.sina_share_button:
                // Checks run in order: the network first, then empty text, and only after both
                // pass is a client built.
                if (!NetworkUtil.isNetworkAvailable()) {
                    CommonUtil.showToast("请检查是否有可用网络");
                } else if (contentEdit.getText().toString() == null
                        || contentEdit.getText().toString().equals("")) {
                    CommonUtil.showToast("请输入您要发送的微博！");
                } else {
                    // The client gets the access token read through AuthHelper, and this activity
                    // receives the success and error callbacks.
                    WeiboShareClient client = new WeiboShareClient(
                            AuthHelper.readAccessToken(this));
                    // With an image URL the image goes along with the text; the empty strings here
                    // and in shareText are passed as is.
                    if (imageUrl != null) {
                        client.shareWithImage(contentEdit.getText().toString(),
                                imageUrl, "", "", "", this);
                    } else {
                        client.shareText(contentEdit.getText().toString(),
                                "", "", this);
                    }
                    // Shown once the request has been handed to the client; the outcome arrives
                    // through onShareSuccess or onShareError.
                    CommonUtil.showToast("正在发送~");

                }
                break;

        }
    }
}
