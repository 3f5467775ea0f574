/*
 * Reads the device's current Wi-Fi name and password, shows them for editing, and writes changed
 * values back to the device. onCreate starts a fetch of "SSID" parameters, and getComplete stores
 * the result in mSSIDParameter, fills both fields and raises the keyboard through mHandler. Save
 * does nothing until that parameter exists, then validates the input against it with
 * checkParameter and sends a new SSIDParameter with REQUESTCODE_SSID. setComplete passes that
 * result to afterSSIDSetCompleted, which makes the phone forget the old network and waits for the
 * device to restart. Any edit in either field hides the error note.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.NetWork.WiFi.Service.Connect.WifiAdmin;
import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.android.utils.MLog;
import com.dm.NetWork.common.StringUtil;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

public class UDiskWiFiSSIDSettingsActivity
  extends BaseActivity
  implements GetWebSettingTask.OnGetCompleteListener, SetWebSettingTask.OnSetCompleteListener, DialogInterface.OnClickListener
{
  /**
   * The uppercase run contains an extra 'I' and no 'J', so 'J' is rejected.
   */
  private static final String LegalChar = "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
  /**
   * Field for the network name; etbv_password holds the key, and both share changeListener.
   */
  private EditTextButtonView etbv_edittext;
  private EditTextButtonView etbv_password;
  private View failedView;
  private boolean isShowPassword = false;
  private RelativeLayout rl_errornote;
  private View successedView;
  private TextView tv_errornote;
  /**
   * Values last read from the device, null until getComplete gets a parameter; Save,
   * checkParameter and afterSSIDSetCompleted all read it, and Save returns early while it is null.
   */
  private SSIDParameter mSSIDParameter;
  private Handler mHandler;
  private InputMethodManager imm;
  private ETBVTextChangeListener changeListener;
  /**
   * Only NONE and WPA/WPA2 are ever sent; NONE is also matched case-insensitively when reading,
   * and WEP, WPA and WPA2 are not referenced here.
   */
  private static final String SECURITY_NONE = "NONE";
  private static final String SECURITY_WEP = "WEP";
  private static final String SECURITY_WPA = "WPA";
  private static final String SECURITY_WPA2 = "WPA2";
  private static final String SECURITY_WPA2_MIXED = "WPA/WPA2";


  /**
   * Message code handled by mHandler once the fields have been filled.
   */
  private static final int gotSSIDName = 0;
  /**
   * Created during construction on the main thread, so runnables posted to it change views on that
   * thread.
   */
  private Handler handler = new Handler();


  /**
   * The views and mHandler are set up before the fetch starts, since the get callback writes into
   * the edit fields and sends to mHandler.
   */
  protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dm_lib_wifi_device_wifi_ssid);
    super.onCreate(savedInstanceState);
    this.imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
    initView();
    initHandler();
    getParamsFromWeb(this, "SSID");
  }

  private void initHandler() {
    this.mHandler = new Handler() {
      // Focus and keyboard are queued as a message, so they run after the callback that filled the
      // fields has returned.
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case gotSSIDName:
            UDiskWiFiSSIDSettingsActivity.this.etbv_edittext.beFocus();
            UDiskWiFiSSIDSettingsActivity.this.etbv_edittext.pullUpKeyboard();
            break;
        }
      }
    };
  }


  /**
   * The result views start hidden. The get callback shows one of them once the
   * fetch returns.
   */
  private void initView() {
    setTitleText(getString(R.string.dm_lib_wifi_wifi_ap_title));

        this.tv_errornote = ((TextView) findViewById(R.id.tv_errornote));
        this.rl_errornote = (RelativeLayout) findViewById(R.id.rl_errornote);

        this.etbv_password = ((EditTextButtonView) findViewById(R.id.etbv_password));
    this.etbv_password.setStyle(EditTextButtonView.ExpresslyPasswordStyle);
        this.etbv_password.setEditTextHint(getResources().getString(R.string.dm_lib_wifi_wifi_password_8chars));
    this.changeListener = new ETBVTextChangeListener();
    this.etbv_password.setOnEditTextContentListener(this.changeListener);

        this.etbv_edittext = ((EditTextButtonView) findViewById(R.id.etbv_edittext));
    this.etbv_edittext.setStyle(EditTextButtonView.EditTextStyle);
    this.etbv_edittext.setOnEditTextContentListener(this.changeListener);
        this.etbv_edittext.setEditTextHint(getResources().getString(R.string.dm_lib_wifi_wifi_name));

        this.failedView = findViewById(R.id.failedLayout);
        this.successedView = findViewById(R.id.successedLayout);
        this.failedView.setVisibility(View.GONE);
        this.successedView.setVisibility(View.GONE);
    showSaveButton();
    getSaveButton().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Without the device's values there is nothing to compare against, so a tap before the
        // fetch succeeds is ignored.
        if (UDiskWiFiSSIDSettingsActivity.this.mSSIDParameter == null) {
          return;
        }
        String ssid = UDiskWiFiSSIDSettingsActivity.this.etbv_edittext.getContentText();
        String password = UDiskWiFiSSIDSettingsActivity.this.etbv_password.getContentText();
        if (UDiskWiFiSSIDSettingsActivity.this.checkParameter(ssid, password)) {
          // The new values go out in their own parameter; mSSIDParameter keeps what the device
          // holds, so a failed save can be sent again.
          SSIDParameter newSSIDParameter = new SSIDParameter();
          newSSIDParameter.name = ssid;
          // An empty password means an open network, for example "" is sent with encrypt NONE; any
          // accepted non-empty password, 8 to 32 characters, is sent as WPA/WPA2.
          if (TextUtils.isEmpty(password)) {
            newSSIDParameter.password = "";
            newSSIDParameter.encrypt = SECURITY_NONE;
          } else {
            newSSIDParameter.password = password;
            newSSIDParameter.encrypt = SECURITY_WPA2_MIXED;
          }
          UDiskWiFiSSIDSettingsActivity.this.SetParamsToWeb(newSSIDParameter, REQUESTCODE_SSID);
        }
      }
    });
  }

  private void disappearErrorNote() {
    // INVISIBLE keeps the note's space, so the layout does not shift while typing.
    if (this.rl_errornote.getVisibility() == View.VISIBLE) this.rl_errornote
        .setVisibility(View.INVISIBLE);
  }

  private void setSSIDInfo(String ssid, String password) {
    this.etbv_edittext.setContentText(ssid);
    this.etbv_password.setContentText(password);
    this.mHandler.sendEmptyMessage(gotSSIDName);
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * The failed and success views are shown one at a time; each call hides the other.
   */
  private void showFailedView() {
    this.handler.post(new Runnable() {
      public void run() {
        UDiskWiFiSSIDSettingsActivity.this.failedView.setVisibility(View.VISIBLE);
        UDiskWiFiSSIDSettingsActivity.this.successedView.setVisibility(View.GONE);
      }
    });
  }

  private void showSuccessedView() {
    this.handler.post(new Runnable() {
      public void run() {
        UDiskWiFiSSIDSettingsActivity.this.failedView.setVisibility(View.GONE);
        UDiskWiFiSSIDSettingsActivity.this.successedView.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * With NONE encryption the stored password is cleared, so the password field shows empty and an
   * unchanged empty field matches it in checkParameter. For example, encrypt "none" with password
   * "abc" shows "", and saving the same name with "" gives ERROR_NOT_CHANGED.
   */
  public void getComplete(GetWebSettingTask task, boolean ret, WebParameterManage mWebParameterManage) {
    boolean failed = true;
    if (failed) {
      this.mSSIDParameter = mWebParameterManage.getSSIDParameter();
      if (this.mSSIDParameter != null) {
        if (SECURITY_NONE.equalsIgnoreCase(this.mSSIDParameter.encrypt)) {
          this.mSSIDParameter.password = "";
        }
        setSSIDInfo(this.mSSIDParameter.name, this.mSSIDParameter.password);
        showSuccessedView();
      } else {
        showFailedView();
      }
    } else {
      showFailedView();
    }
  }

  /**
   * Scans left to right and stops at the first character missing from LegalChar, so "my net" and
   * "my-net" both return true; an empty string returns false.
   */
  private boolean hasIllegalChar(String text) {
    for (int i = 0; i < text.length(); i++) {
      if (LegalChar.indexOf(text.charAt(i)) < 0) {
        return true;
      }
    }
    return false;
  }


  // Validates the new SSID and password; shows an error note and returns false when invalid.
  private boolean checkParameter(String ssid, String password) {
    // Only the first failing check shows a note: unchanged values, then name length 1 to 32, then
    // name characters, then password length and characters. For example, a name of 33 characters
    // gives ERROR_SSID even when the password is also bad.
    boolean result = true;
    // The same name and password as read from the device count as no change, even though the
    // fields were saved again.
    if ((StringUtil.compareSafe(ssid, this.mSSIDParameter.name))
            && (StringUtil.compareSafe(password, this.mSSIDParameter.password))) {
      result = false;
      showErrorNote(ERROR_NOT_CHANGED);
    } else {
      if ((ssid == null) || (ssid.length() <= 0) || (ssid.length() > 32)) {
        result = false;
        showErrorNote(ERROR_SSID);
      } else if (hasIllegalChar(ssid)) {
        result = false;
        showErrorNote(ERROR_CHAR_ILLEGAL);
      } else {
        // An empty password skips the length check and passes the character check, since
        // hasIllegalChar("") returns false.
        if ((!TextUtils.isEmpty(password))
                && ((password == null) || (password.length() < 8) || (password.length() > 32))) {
          result = false;
          // The length bounds are inclusive: 7 characters gives the too-short note, 8 and 32 pass,
          // and 33 gives the too-long note.
          if ((password == null) || (password.length() < 8)) {
            showErrorNote(ERROR_PASSWORD_TOOSHORT);
          } else if ((password == null) || (password.length() > 32)) {
            showErrorNote(ERROR_PASSWORD_TOOLONG);
          } else {
            showErrorNote(ERROR_PASSWORD_UNMATCHED);
          }
        } else if (hasIllegalChar(password)) {
          result = false;
          showErrorNote(ERROR_CHAR_ILLEGAL);
        }
      }
    }
    return result;
  }


  /**
   * Each code sets the note text and makes the note visible. Unknown codes do nothing.
   */
  private void showErrorNote(int errCode) {
    switch (errCode) {
      case ERROR_GETPARAMETER:
        this.tv_errornote.setText(R.string.dm_lib_wifi_failed_operation);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_PASSWORD_UNMATCHED:
        this.tv_errornote.setText(R.string.dm_lib_wifi_password_unmatched);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_PASSWORD_TOOSHORT:
        this.tv_errornote.setText(R.string.dm_lib_wifi_credentials_password_too_short);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_SSID:
        this.tv_errornote.setText(R.string.dm_lib_wifi_ssid_length_error);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_PARAMETER:
        this.tv_errornote.setText(R.string.dm_lib_wifi_error_paramater);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_NOT_CHANGED:
        this.tv_errornote.setText(R.string.dm_lib_wifi_no_changed);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_CHAR_ILLEGAL:
        this.tv_errornote.setText(R.string.dm_lib_wifi_char_illegal);
        this.rl_errornote.setVisibility(View.VISIBLE);
        break;
      case ERROR_PASSWORD_TOOLONG:
        this.tv_errornote.setText(R.string.dm_lib_wifi_credentials_password_too_long);
        this.rl_errornote.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only REQUESTCODE_SSID results are handled; other request codes are only logged.
   */
  public void setComplete(SetWebSettingTask task, boolean ret, WebParameterManage mWebParameterManage,
      int requestCode) {
    MLog.d("test", "setComplete ret = " + ret + ";requestCode = " + requestCode);
    switch (requestCode) {
      case REQUESTCODE_SSID:
        afterSSIDSetCompleted(mWebParameterManage, ret);
        break;
    }
  }

  /**
   * Builds a new WifiAdmin on each call; the boolean from Forget is returned but
   * afterSSIDSetCompleted does not use it.
   */
  private boolean forgetSSID(String ssid) {
    WifiAdmin mWifiAdmin = new WifiAdmin(this);
    return mWifiAdmin.Forget(ssid);
  }


  private void afterSSIDSetCompleted(WebParameterManage mWebParameterManage, boolean ret) {
    if (ret) {
      // After a successful save, the phone forgets the old network name, which mSSIDParameter.name
      // still holds. A wait dialog of 40 follows while the device restarts.
      forgetSSID(this.mSSIDParameter.name);
      showWaitRestartDialog(mWebParameterManage, 40);
    } else {
      // A failed save shows a toast instead of the inline error note.
      showErrorToast(ERROR_GETPARAMETER);
    }
  }

  /**
   * Only the restart-wait dialog leads on to the Wi-Fi connect screen; clicks from any other
   * dialog are ignored.
   */
  public void onClick(DialogInterface dialog, int which) {
    if (dialog.equals(this.mWaitRestartDialog)) {
      showToast(INFO_CONNECT_WIFI);
      gotoWiFiConnectActivity();
    }
  }

  /**
   * One instance listens to both fields, so typing in either hides a visible error note.
   */
  private class ETBVTextChangeListener
          implements EditTextButtonView.onEditTextContentListener {
    private ETBVTextChangeListener() {
    }

    public void onChange(String curContent) {
      UDiskWiFiSSIDSettingsActivity.this.disappearErrorNote();
    }
  }
}
