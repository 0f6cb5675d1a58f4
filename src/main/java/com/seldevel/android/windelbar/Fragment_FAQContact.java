/*
 * Shows one FAQ answer: onCreateView reads the HTML and the title from the fragment arguments,
 * puts the title in the owner activity's shared header and loads the HTML into the bound WebView.
 * Back, whether from the system or the header arrow, opens a new FAQ list screen.
 * onCreateContextMenu builds a save handler for a long-pressed image in the WebView. On Android
 * 6.0 and above that handler first checks storage permissions at runtime, then writes a bundled QR
 * code picture to the public Pictures folder and hands it to the media scanner. The remaining
 * public handlers change the global user settings and push them through wsApi.
 */
package com.seldevel.android.windelbar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Fragment_FAQContact extends Fragment_BaseBack {

    @BindView(R.id.helpContactWebView)
    WebView mContactData;

    OpenSansTextView mHeader;
    ImageView logo;
    private ImageView mBackNavigation;

    /**
     * HTML body from the "webViewdata" argument, loaded as-is into the WebView by initPageData.
     */
    private String contactData;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_faq_contact, container, false);
        ButterKnife.bind(this, v);

        contactData = getArguments().getString("webViewdata");  //webview content passed in by the FAQ list.
        title = getArguments().getString("title");
        // The arguments must be read before initPageData, which uses title and contactData, and
        // ButterKnife.bind above must already have set mContactData.
        initUiRefs();
        initPageData();
        serverFetch();
        return v;
    }

    //Back button overriding click and its action
    @Override
    public boolean onBackPressed() {
        // Back opens a new Fragment_FAQService instance rather than reusing an earlier one.
        Fragment_FAQService fragment_service = new Fragment_FAQService();
        fragment_service.setFragmentTag("Fragment_FAQService");
        getOwner().openPreviousScreenWithAnimation(fragment_service, true, "Fragment_FAQContact");
        return super.onBackPressed();
    }

    /* initialize ui references*/
    void initUiRefs() {
        // Header, logo and back arrow belong to the owning activity and are shared by its screens,
        // so each screen hides the logo, shows the header and points the back arrow at its own
        // onBackPressed.
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /* initialize page data */
    void initPageData() {
        mHeader.setText(title);

        // Registering makes a long press on the WebView call onCreateContextMenu.
        registerForContextMenu(mContactData);

        // With a null base URL, relative links and images in the HTML have no base to resolve
        // against; the content is read as UTF-8 HTML.
        mContactData.loadDataWithBaseURL(null, contactData, "text/html", "UTF-8", null);
    }

    /*loads the page data; nothing is fetched from the server here*/
    void serverFetch() {
        loadPageData();
    }

    void loadPageData() {

    }

    public void togglePush(View view) {
        // Writes into the shared user settings object, then sends the whole settings object, not
        // just this flag, to the server.
        PersonM.UserM.Settings.pushNotifications = ((Switch) view).isChecked();
        loadPageData();
        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void toggleEmails(View view) {
        PersonM.UserM.Settings.newsletter = ((Switch) view).isChecked();
        loadPageData();
        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void radioClicked(View view) {

        RadioButton rb = (RadioButton) view;
        // Maps the three radio ids to frequency codes 1, 2 and 3; any other id keeps the current
        // value but still sends the update.
        if (rb.getId() == R.id.settings_radioAll)
            PersonM.UserM.Settings.newsletterFrequency = 1;
        else if (rb.getId() == R.id.settings_radio3Week)
            PersonM.UserM.Settings.newsletterFrequency = 2;
        else if (rb.getId() == R.id.settings_radio1Week)
            PersonM.UserM.Settings.newsletterFrequency = 3;

        wsApi.Instance().Settings_Update(getOwner(), PersonM.UserM.Id, PersonM.UserM.Settings);
        return;
    }

    public void infoPush(View view) {
        //show tooltip depending on button
        String msg = "Something about push notifications";
        // Any view other than the email icon gets the push-notification text.
        if (view.getId() == R.id.settings_iconEmail)
            msg = "Something about emails";

        AlertHelper.alertDialogPopop(getOwner(), true, msg);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Reports what kind of element the long press landed on; the menu is built only for plain
        // images and images inside links.
        WebView.HitTestResult result = mContactData.getHitTestResult();

        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // From Android 6.0 storage permissions are granted at runtime, so the save goes
                // through checkPerms; older versions grant them at install and save directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPerms();
                } else {
                    downloadImage();
                }
                return true;
            }
        };

        // only the china flavor offers saving the QR code image
        if (!"misatra".equals("china")){
            return;
        }

        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle("保存二维码图片并关注德国W家官方微信后和我们联系哦");
            menu.add(0, 666, 0, "点击此处保存图片")
                    .setOnMenuItemClickListener(handler);
        }
    }

    private static void scanFile(Context context, Uri imageUri) {
        // Asks the media scanner to index the new file so it appears in gallery apps.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(imageUri);
        context.sendBroadcast(scanIntent);
    }

    private void checkPerms() {
        int permissionCheck = ContextCompat.checkSelfPermission(getOwner(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(getOwner(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When neither permission is held, both are requested with code 101, which
        // onRequestPermissionsResult matches; otherwise the image is saved at once.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE},
                    101);
        } else {
            downloadImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Only the first result, for READ_EXTERNAL_STORAGE, decides whether the save goes
                // ahead; a denial ends without any message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                }
                return;
            }
        }
    }

    private void downloadImage() {
        // The picture comes from the bundled qr_code_china drawable, not from the WebView, and is
        // written as a quality-100 JPEG under a fixed name, so each save overwrites the previous
        // file.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_china);
        File storageLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File file = new File(storageLoc, "wechat_qr_code.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // Scanning runs only after the stream is closed, so the scanner sees the complete
            // file; on either exception the stack trace is printed and nothing is scanned.
            scanFile(getOwner(),Uri.fromFile(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
