/*
 * Static helpers for an Android fund-management app. They send claim and bulk SMS, format money,
 * dates, times and account numbers, read bank SMS, copy the database file, and start the app's
 * async web services. The two SMS senders work as chains: each message registers a one-shot
 * BroadcastReceiver keyed to an intent action. The sent-callback of the last message part fires
 * that receiver, which unregisters itself and starts the next send. Dates are ints packed as
 * yyyymmdd in the Persian calendar produced by getToday, and times are packed as HHmm or HHmmss.
 * Service error codes returned by the web services map to string resources through one switch.
 */
package jalriren.jetoon.Lib;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

import jalriren.jetoon.Activities.SendMsgActivity;
import jalriren.jetoon.Activities.ServiceActivity;
import jalriren.jetoon.Adapters.ClaimAdapter;
import jalriren.jetoon.Adapters.ContactItemView;
import jalriren.jetoon.Entities.Member;
import jalriren.jetoon.Entities.SMS;
import jalriren.jetoon.Entities.Setting;
import jalriren.jetoon.R;
import jalriren.jetoon.Services.AddMemberService;
import jalriren.jetoon.Services.InqueryBackupService;
import jalriren.jetoon.Services.SendMessageService;
import jalriren.jetoon.Services.UploadBackupDBService;

/**
 * Stateless utility class; every member is static, and the SMS chains keep their progress in the
 * dialog, wake lock and adapter or activity passed to them.
 */
public class PublicModules {
    
    private static final String DRAFT = "content://sms/draft";
    private static final String INBOX = "content://sms/inbox";
    /**
     * Payment URL template; createClaimMessage fills the %s with the pay id plus its three-digit
     * checksum.
     */
    private static final String PAY_GETWAY = "http://www.payment.example/Bill.aspx?%s";
    /**
     * Negative codes returned by the web services; getMessageIdByServiceErrorCode turns each one
     * into a message resource, and any unlisted code gets the unknown-error message.
     */
    public static final int ERROR_RETURN_VALUE = -100;
    private static final int UNAUTHENTICATE_RETURN_VALUE = -123;
    private static final String SENT = "content://sms/sent";
    public static final String SMS_CENTER = "+989000000000";
    private static final int EXIST_MEMBER_RETURN_VALUE = -1;
    private static final int INVALID_ACTIVATION_CODE_RETURN_VALUE = -5;
    private static final int UNSUCCESS_REGISTER_MEMBER_RETURN_VALUE = -10;
    private static final int MEMBER_NOT_EXIST_RETURN_VALUE = -11;
    private static final int MISS_ACCOUNT_RETURN_VALUE = -12;
    private static final int MISS_DESTINATION_ACCOUNT_RETURN_VALUE = -14;
    private static final int INCORRECT_PASSWORD_RETURN_VALUE = -13;
    private static final int INVALID_MEMBER_RETURN_VALUE = -20;
    private static final int INSUFFICTION_FUNDS = -200;
    private static final int ILLEGAL_SETTLE_REQUEST_TIME = -201;
    private static final int HAS_OPEN_SETTLE_REQUEST = -300;
    private static final int NETWORK_DISCONNECTED = -1000;
    private static final String MESSAGE_PROGRESS_SEND_INSTALLMENT_SMS = "درحال ارسال پیامک اقساط.لطفا تا پایان ارسال پیامک ها منتظر بمانید";
    private static final String MESSAGE_PROGRESS_SEND_SMS = "در حال ارسال پیامک .لطفا تا پایان ارسال منتظر بمانید";
    
    /**
     * Used as both the notification id and its number, so each notify call replaces the previous
     * notification and clearMyNotifications removes it.
     */
    final static int NOTIFICATION_ID = 15987532;
    
    /**
     * Result of getInternetStatus, from the first check that fails: no active network, network not
     * available, not connected, or connected.
     */
    enum InternetStatus {
        notConnected, notExists, notAvailable, connected;
    }
    
    /**
     * Adds one month to a packed yyyymmdd date by arithmetic alone, clamping some day values.
     * Examples: 13991215 becomes 14000115; 13991229 becomes 14000130; 14001130 becomes 14001229;
     * 14000631 becomes 14000730.
     */
    public static int nextOneMonth(int dueDate) {
        int year = dueDate / 10000;
        int month = (dueDate % 10000) / 100;
        int day = dueDate % 100;
        if (month == 12)
            return (year + 1) * 10000 + 100 + (day != 29 ? day : 30);
        return year * 10000 + (month + 1) * 100 + (month == 11 && day == 30 ? 29 : month == 6 && day == 31 ? 30 : day);
    }
    
    /**
     * Starts the chain of installment SMS over the adapter's claims, skipping claims without a
     * mobile number. The wake lock and progress dialog are handed down the chain, and the receiver
     * releases and dismisses them after the last claim. Returns true once the first send is
     * started, or false if setting up throws.
     */
    public static boolean sendClaimSMS(final ClaimAdapter adapter) {
        try {
            int claimNo = 0;
            final ProgressDialog dialog = new ProgressDialog(adapter.getContext());
            dialog.setMessage(MESSAGE_PROGRESS_SEND_INSTALLMENT_SMS);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(false);
            // The maximum equals the claim count, so progress reaches the end when the chain's
            // index passes the last claim.
            dialog.setMax(adapter.getCount());
            dialog.setCancelable(false);
            PowerManager localPowerManager = (PowerManager) adapter.getContext().getSystemService(Context.POWER_SERVICE);
            final PowerManager.WakeLock mWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SendBillSms");
            // A partial wake lock keeps the CPU running while the asynchronous sends and callbacks
            // complete with the screen off.
            mWakeLock.acquire();
            dialog.show();
            for (; claimNo < adapter.getCount(); claimNo++) {
                if (adapter.getItem(claimNo).getMobileNo() == null)
                    continue;
                dialog.setProgress(claimNo);
                sendInstallmentSMS(adapter, claimNo, dialog, mWakeLock);
                // Only the first send happens here; the rest run from the receiver, so this return
                // leaves the lock and dialog to the chain.
                return true;
            }
            // Reached only when no claim has a mobile number: progress is set to the count and the
            // lock and dialog are released here.
            dialog.setProgress(claimNo);
            mWakeLock.release();
            dialog.dismiss();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    /**
     * Sends one claim's SMS and registers a receiver for its sent result. The receiver shows a
     * toast, then sends the next claim that has a mobile number, or ends the chain by releasing
     * the wake lock and dismissing the dialog. Returns false if sending threw.
     */
    public static boolean sendInstallmentSMS(final ClaimAdapter adapter, final int no, final ProgressDialog dialog, final PowerManager.WakeLock wakeLock) {
        final int nextNo = no + 1;
        try {
            ArrayList<PendingIntent> sentPI = new ArrayList<PendingIntent>();
            SmsManager sender = SmsManager.getDefault();
            // The intent action is the claim's mobile number; the sent PendingIntent built below
            // uses the same string, so only this claim's result reaches this receiver.
            IntentFilter sendIntentFilter = new IntentFilter(adapter.getItem(no).getMobileNo());
            BroadcastReceiver br = new BroadcastReceiver() {
                
                public static final String SEND_MESSAAGE_SUCCESSFUL_PATTERN = "پیامک اقساط %s با موفقیت ارسال شد";
                public static final String SEND_MESSAAGE_UNSUCCESSFUL_PATTERN = "پیامک اقساط %s  ارسال نشد";
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first makes each receiver fire once; the next send in the
                    // chain registers its own receiver.
                    adapter.getContext().unregisterReceiver(this);
                    // nextNo is no + 1, so i - 1 in the toasts names the claim that was just sent.
                    int i = nextNo;
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(context, String.format(SEND_MESSAAGE_SUCCESSFUL_PATTERN, adapter.getItem(i - 1).getMember()), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, String.format(SEND_MESSAAGE_UNSUCCESSFUL_PATTERN, adapter.getItem(i - 1).getMember()), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // continue with the next claim that has a mobile number
                    for (; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).getMobileNo() == null)
                            continue;
                        dialog.setProgress(i);
                        sendInstallmentSMS(adapter, i, dialog, wakeLock);
                        return;
                    }
                    // Chain end: no later claim has a number, so progress is set to the count and
                    // the held resources are freed.
                    dialog.setProgress(i);
                    wakeLock.release();
                    dialog.dismiss();
                }
            };
            adapter.getContext().registerReceiver(br, sendIntentFilter);
            
            ArrayList<String> mSMSMessage = sender.divideMessage(createClaimMessage(adapter, no));
            // Every part except the last gets a null sent-intent, so each message produces exactly
            // one broadcast. For 3 parts the list is [null, null, pi].
            for (int i = 0; i < mSMSMessage.size() - 1; i++)
                sentPI.add(i, null);
            sentPI.add(PendingIntent.getBroadcast(adapter.getContext(), 0,
                    new Intent(adapter.getItem(no).getMobileNo()), 0));
            sender.sendMultipartTextMessage(adapter.getItem(no).getMobileNo(), null, mSMSMessage, sentPI, null);
        } catch (Exception ex) {
            // no sent broadcast comes for it: the receiver hears of it as a failed send and goes on
            adapter.getContext().sendOrderedBroadcast(new Intent(adapter.getItem(no).getMobileNo()), null, null, null, Activity.RESULT_CANCELED, null, null);
            return false;
        }
        return true;
    }
    
    /**
     * Builds the claim SMS text from the claim at index no. It contains the member, the amount
     * with thousands separators, the due date, a period or installment-count line, a
     * membership-fee or loan line, and the payment URL. Any exception yields an empty string.
     */
    public static String createClaimMessage(ClaimAdapter adapter, int no) {
        String smsMessage = "";
        try {
            String smsBody =
                    "بدهی صندوق %s\n" + "مبلغ: %s \n" + "سررسید: %s\n"
                            + "%s\n" +
                            "%s\n"
                            + "پرداخت اینترنتی:\n" + "%s";
            smsMessage = String.format(
                    smsBody,
                    adapter.getItem(no).getMember(), showCurrencyFormat(adapter.getItem(no).getAmount()),
                    adapter.getItem(no).getDueDate(),
                    (adapter.getItem(no).getLoanId() == DatabaseManager.MEMBERSHIP_FEE_LOAN_ID ? "دوره:" : "تعداد اقساط:") + adapter.getItem(no).getInstallmentNo(),
                    (adapter.getItem(no).getLoanId() == DatabaseManager.MEMBERSHIP_FEE_LOAN_ID ? "حق عضویت" : "وام:" + adapter.getItem(no).getLoanId()),
                    String.format(PAY_GETWAY, getQueryIdFromPayId(adapter.getItem(no).getPayId())));
        } catch (Exception ex) {
            return "";
        }
        return smsMessage;
    }
    
    // appends a three-digit checksum built from the digits of the pay id
    private static String getQueryIdFromPayId(int payId) {
        // The table is indexed by a decimal digit, so every index 0 to 9 is in range.
        int[] multiple = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29};
        // Starting at 1 and adding one table entry per digit. Example: payId 12 reads digit 2 then
        // 1, giving 1 + 5 + 3 = 9, which is padded to "009" and yields "12009".
        int hashValue = 1;
        int no = payId;
        // A do-while, so payId 0 still reads one digit: 1 + 2 = 3, giving "0003". A negative payId
        // gives a negative digit index and throws.
        do {
            int code = no % 10;
            hashValue += multiple[code];
            no /= 10;
        } while (no > 0);
        return payId + (hashValue > 99 ? "" + hashValue : hashValue > 9 ? "0" + hashValue : "00" + hashValue);
    }
    
    public static int getMessageIdByServiceErrorCode(int errorCode) {
        switch (errorCode) {
            case EXIST_MEMBER_RETURN_VALUE:
                return R.string.message_service_exist_member_error;
            case INVALID_ACTIVATION_CODE_RETURN_VALUE:
                return R.string.message_service_invalid_activation_code_error;
            case UNSUCCESS_REGISTER_MEMBER_RETURN_VALUE:
                return R.string.message_service_unsuccess_register_member_error;
            case MEMBER_NOT_EXIST_RETURN_VALUE:
                return R.string.message_service_member_not_exist_error;
            case MISS_ACCOUNT_RETURN_VALUE:
                return R.string.message_service_miss_account_error;
            case MISS_DESTINATION_ACCOUNT_RETURN_VALUE:
                return R.string.message_service_miss_destination_account_error;
            case INCORRECT_PASSWORD_RETURN_VALUE:
                return R.string.message_service_incorrect_password;
            case INVALID_MEMBER_RETURN_VALUE:
                return R.string.message_service_invalid_member_error;
            case INSUFFICTION_FUNDS:
                return R.string.message_service_insuffiction_fund;
            case ILLEGAL_SETTLE_REQUEST_TIME:
                return R.string.message_service_illegal_settle_request_time;
            case HAS_OPEN_SETTLE_REQUEST:
                return R.string.message_service_has_open_settle_request;
            case NETWORK_DISCONNECTED:
                return R.string.message_network_disconnected;
            case ERROR_RETURN_VALUE:
                return R.string.message_service_error;
            case UNAUTHENTICATE_RETURN_VALUE:
                return R.string.message_service_unauthenticate_error;
            default:
                return R.string.message_service_unknown_error;
        }
    }
    
    /**
     * Writes the result into the setting named by the enum; only PublishOldMembers is handled, and
     * other values do nothing.
     */
    public static void setSettingStatus(Setting.Settings setting,int result) {
        switch (setting) {
            case PublishOldMembers:
                String fieldName = "PublishOldMembers";
                DatabaseManager.setStatusSetting(fieldName, result);
                break;
        }
    }
    
    /**
     * Sends every SMS in sendList one after another, using the activity's current-SMS index as the
     * shared cursor. It shows a spinner and holds a wake lock until the last sent-result arrives,
     * then calls doAfterCommitSendSms. The same receiver instance is reused for every message.
     */
    public static void sendSmsList(final SendMsgActivity activity, final ArrayList<SMS> sendList) {
        
        activity.dialog = new ProgressDialog(activity);
        activity.dialog.setMessage(MESSAGE_PROGRESS_SEND_SMS);
        activity.dialog.setIndeterminate(true);
        activity.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.dialog.setCancelable(false);
        PowerManager localPowerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock mWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sendMessage");
        mWakeLock.acquire();
        activity.dialog.show();

        // The index starts at 0; sendSms reads it to choose the message and the intent action, and
        // the receiver advances it.
        activity.setCurrentSms(0);
        BroadcastReceiver br = new BroadcastReceiver() {
            private final String SEND_MESSAAGE_SUCCESSFUL_PATTERN = "پیامک به شماره %s با موفقیت ارسال شد";
            private final String SEND_MESSAAGE_UNSUCCESSFUL_PATTERN = "پیامک به شماره %s ارسال نشد";

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    activity.unregisterReceiver(this);
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            // The toast is shown before the index moves, so it names the number of
                            // the message whose result arrived.
                            Toast.makeText(context, String.format(SEND_MESSAAGE_SUCCESSFUL_PATTERN,sendList.get(activity.getCurrentSms()).getPhoneNo()), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, String.format(SEND_MESSAAGE_UNSUCCESSFUL_PATTERN,sendList.get(activity.getCurrentSms()).getPhoneNo()), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // The index advances only while another message remains; sendSms then
                    // re-registers this receiver under the new index's action.
                    if (activity.getCurrentSms() < sendList.size() - 1) {
                        activity.setCurrentSms(activity.getCurrentSms() + 1);
                        sendSms(activity, sendList, this);
                    } else {
                        mWakeLock.release();
                        activity.dialog.dismiss();
                        activity.doAfterCommitSendSms();
                    }
                } catch (Exception ex) {
                    // Any exception in the callback is swallowed, so the chain stops without
                    // releasing the lock or dismissing the dialog.
                    ex.toString();
                }
            }
        };
        // Sending the first message starts the chain; the method returns at once, while progress
        // continues in onReceive.
        sendSms(activity, sendList, br);

    }
    
    /**
     * Sends the message at the activity's current index and registers the receiver under the index
     * as its action string. For example, index 4 uses the action "4", so the result routes back to
     * that message. Returns false if anything throws.
     */
    private static boolean sendSms(final SendMsgActivity activity, final ArrayList<SMS> smsList, final BroadcastReceiver receiver) {
        try {
            ArrayList<PendingIntent> sentPI = new ArrayList<PendingIntent>();
            SmsManager sender = SmsManager.getDefault();
            IntentFilter sendIntentFilter = new IntentFilter("" + activity.getCurrentSms());
            activity.registerReceiver(receiver, sendIntentFilter);
            SMS currentSms = smsList.get(activity.getCurrentSms());
            ArrayList<String> smsMessage = sender.divideMessage(currentSms.getMessage());
            // As in sendInstallmentSMS, only the last part carries a sent-intent, so one result
            // arrives per message.
            for (int i = 0; i < smsMessage.size() - 1; i++)
                sentPI.add(i, null);
            sentPI.add(PendingIntent.getBroadcast(activity, 0, new Intent("" + activity.getCurrentSms()), 0));
            sender.sendMultipartTextMessage(currentSms.getPhoneNo(), null, smsMessage, sentPI, null);
            currentSms.send();
        } catch (Exception ex) {
            // no sent broadcast comes for it: the receiver hears of it as a failed send and goes on
            activity.sendOrderedBroadcast(new Intent("" + activity.getCurrentSms()), null, null, null, Activity.RESULT_CANCELED, null, null);
            return false;
        }
        return true;
    }
    
    /**
     * Sends a single-part SMS with no delivery callbacks; the only failure reported is an
     * exception thrown while sending.
     */
    public static boolean sendSMS(String telNo, String message) {
        try {
            SmsManager sender = SmsManager.getDefault();
            sender.sendTextMessage(telNo, null, message, null, null);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    /**
     * Splits the text into parts and sends them without sent or delivery intents. The return value
     * shows only whether the call threw.
     */
    public static boolean sendMultiPartSms(String telNo, String message) {
        try {
            SmsManager sender = SmsManager.getDefault();
            ArrayList<String> smsMessage = sender.divideMessage(message);
            sender.sendMultipartTextMessage(telNo, null, smsMessage, null, null);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the MD5 digest of the input's bytes in the platform default charset, as 32 lowercase
     * hex characters.
     */
    public static String hashRaw(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte mdByte : messageDigest) {
                // Masking with 0xFF drops sign extension, and the pad loop keeps two digits per
                // byte: byte 0x0A gives "a", then "0a".
                String h = Integer.toHexString(0xFF & mdByte);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            // The exception is unchecked, so callers are not forced to handle a missing algorithm.
            throw new JetoonException(JetoonException.ExceptionType.HashFunctionFaild);
        }
    }

    /**
     * Asks TelephonyManager for the device id; any exception, such as a missing permission,
     * returns an empty string.
     */
    public static String getDeviceId(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds a multi-line diagnostic text of both SIM IMEIs and readiness flags from
     * TelephonyInfo, or returns an empty string on any exception.
     */
    public static String getBothTelNo(Context c) {
        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(c);
            String imeiSIM1 = telephonyInfo.getImeiSIM1();
            String imeiSIM2 = telephonyInfo.getImeiSIM2();
            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
            boolean isDualSIM = telephonyInfo.isDualSIM();
            return " IME1 : " + imeiSIM1 + "\n" +
                    " IME2 : " + imeiSIM2 + "\n" +
                    " IS DUAL SIM : " + isDualSIM + "\n" +
                    " IS SIM1 READY : " + isSIM1Ready + "\n" +
                    " IS SIM2 READY : " + isSIM2Ready + "\n";
        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Posts a notification that opens intentAction when tapped, with the default notification
     * sound and lights. FLAG_UPDATE_CURRENT with request code 0 makes the latest call's intent
     * extras replace those of any earlier pending intent.
     */
    public static void notify(Context context, String title, String msg, int icon, Intent intentAction) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setNumber(NOTIFICATION_ID)
                .setSmallIcon(icon) // notification icon
                .setContentTitle(title) // title for notification
                .setContentText(msg) // message for notification
                .setContentIntent(pendingIntent) // intent started on click
                .setSound(soundUri)
                .setLights(0x084B9C, 1000, 10);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
    
    public static void clearMyNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
    
    /**
     * Decodes the file with 4444 colour depth, using half the memory of 8888. BitmapFactory
     * returns null when the file cannot be decoded.
     */
    public static Bitmap setImageFile2ImageView(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        return BitmapFactory.decodeFile(path, options);
    }
    
    /**
     * Decodes a drawable resource and writes it as a PNG named fileName in the external storage
     * root, replacing any existing file. Errors appear only as a toast.
     */
    public static void createImageFileInMemory(Context context, int resourceId, String fileName) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
            String path = Environment.getExternalStorageDirectory().toString();
            OutputStream fOut = null;
            File file = new File(path, fileName);
            if (file.exists())
                file.delete();
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value 50 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, fOut); // saving the Bitmap to a file
            fOut.flush();
            fOut.close();
        } catch (Exception ex) {
            Toast.makeText(context, "" + ex, Toast.LENGTH_SHORT).show();
        }
    }
    
    public static void connect2Web() {
        
    }

    /**
     * Starts DownloadTask on the URL and returns right away. True means only that the task
     * started, not that the download finished or succeeded.
     */
    public static boolean downloadFileAndSaveMemory(ServiceActivity caller, String urlPath, String path) {
        boolean retValue = true;
        try {
            DownloadTask downloadTask = new DownloadTask(caller, path);
            downloadTask.execute(urlPath);
        } catch (Exception ex) {
            retValue = false;
        }
        return retValue;
    }

    /**
     * The device id is appended before hashing, so the same password produces a different hash on
     * another device.
     */
    public static String CreateHashPassword(String password, Context context) {
        return hashRaw(password + getDeviceId(context));
    }

    /**
     * Reads the file line by line and joins the lines without separators, so "a\nb" becomes "ab".
     * Any failure is rethrown as a ReadTextFileFaild JetoonException.
     */
    public static String readTextFile(String fileName) {
        try (BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)))) {
            String line = buf.readLine();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                sb.append(line);
                line = buf.readLine();
            }

            return sb.toString();
        } catch (Exception ex) {
            throw new JetoonException(JetoonException.ExceptionType.ReadTextFileFaild);
        }
    }
    
    /**
     * Formats the value with comma-separated thousands and wraps negatives in parentheses. For
     * example, -1234567 shows as "(1,234,567)" followed by the currency word. The text colour is
     * the negative or positive resource, and null colour arguments fall back to the app's red and
     * green.
     */
    public static void showColoredCurrencyFormat(Context context, TextView txv, int value, @Nullable Integer positiveColor, @Nullable Integer negativeColor) {
        boolean minus = (value < 0);
        value = Math.abs(value);
        String retVal = "";
        while (value > 999) {
            int temp = value % 1000;
            // Each full group is zero-padded to three digits: 1005 gives temp 5, so ",005" is
            // added and the result is "1,005".
            retVal = (temp > 99 ? "," + temp : (temp > 9 ? ",0" + temp : ",00" + temp)) + retVal;
            value /= 1000;
        }
        retVal = value + retVal;
        txv.setText((minus ? "(" + retVal + ")" : retVal) + "ریال");
        int positive = ResourcesCompat.getColor(context.getResources(), positiveColor == null ? R.color.jeton_highlight_green : positiveColor, null);
        int negative = ResourcesCompat.getColor(context.getResources(), negativeColor == null ? R.color.jeton_highlight_red : negativeColor, null);
        txv.setTextColor(minus ? negative : positive);
    }
    
    /**
     * Same grouping as the coloured version but returns a string with a leading minus sign. For
     * example, -2500 becomes "-2,500".
     */
    public static String showCurrencyFormat(long value) {
        boolean minus = (value < 0);
        value = Math.abs(value);
        String retVal = "";
        while (Math.abs(value) > 999) {
            int temp = (int) (value % 1000);
            retVal = (temp > 99 ? "," + temp : (temp > 9 ? ",0" + temp : ",00" + temp)) + retVal;
            value /= 1000;
        }
        retVal = (minus ? "-" : "") + value + retVal;
        return retVal;
    }

    public static String showCurrencyFormat(int value) {
        boolean minus = (value < 0);
        value = Math.abs(value);
        String retVal = "";
        while (Math.abs(value) > 999) {
            int temp = value % 1000;
            retVal = (temp > 99 ? "," + temp : (temp > 9 ? ",0" + temp : ",00" + temp)) + retVal;
            value /= 1000;
        }
        retVal = (minus ? "-" : "") + value + retVal;
        return retVal;
    }
    
    /**
     * Splits a packed yyyymmdd into "yyyy/mm/dd", padding month and day to two digits. For
     * example, 14000105 becomes "1400/01/05".
     */
    public static String showDateFormat(int value) {
        String retVal = value / 10000 + "/";
        int tempVal = (value % 10000) / 100;
        retVal += (tempVal < 10 ? "0" + tempVal : "" + tempVal) + "/";
        tempVal = value % 100;
        retVal += tempVal < 10 ? "0" + tempVal : "" + tempVal;
        return retVal;
    }
    
    /**
     * Formats packed HHmm as "H:mm" with no padding on the hour. For example, 905 becomes "9:05"
     * and 1430 becomes "14:30".
     */
    public static String show4DigitTimeFormat    (int value) {
        String retVal = value / 100 + ":";
        int tempVal = value % 100;
        retVal += tempVal < 10 ? "0" + tempVal : "" + tempVal;
        return retVal;
    }
    
    /**
     * Formats packed HHmmss. For example, 93005 becomes "9:30:05".
     */
    public static String show6DigitTimeFormat    (int value) {
        String retVal = value / 10000 + ":";
        int tempVal = (value % 10000) / 100;
        retVal += (tempVal < 10 ? "0" + tempVal : "" + tempVal) + ":";
        tempVal = value % 100;
        retVal += tempVal < 10 ? "0" + tempVal : "" + tempVal;
        return retVal;
    }
    
    @NonNull
    public static String showAccountFormat(int accNo) {
        String accNoStr = "" + accNo;
        return accNoStr.substring(0, 4) + "-" + accNoStr.substring(4, 8) + "-" + accNoStr.substring(8);
    }
    
    /**
     * Checks in order for a missing active network, then availability, then connection, and
     * returns the first state that fails.
     */
    public static InternetStatus getInternetStatus(Context applicationContext) {
        ConnectivityManager c = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = c.getActiveNetworkInfo();
        return ni == null ? InternetStatus.notExists
                : !ni.isAvailable() ? InternetStatus.notAvailable
                : !ni.isConnected() ? InternetStatus.notConnected
                : InternetStatus.connected;
    }
    
    /**
     * Turns Bluetooth on only if the device has an adapter and it is off; devices without
     * Bluetooth are left unchanged.
     */
    public static void openBluetooth() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blueAdapter != null) {
            if (!blueAdapter.isEnabled()) {
                blueAdapter.enable();
            }
        }
    }
    
    public static void fillTranTypeList(Spinner spnTranTypeList, Context context) {
        String[] tranTypeList = context.getResources().getStringArray(R.array.tran_type);
        ArrayAdapter<String> tranTypeAdapter = new ArrayAdapter<String>(
                context, R.layout.spinner_item, tranTypeList);
        spnTranTypeList.setAdapter(tranTypeAdapter);
    }
    
    public static void fillBankList(Spinner spnBankList, Context context) {
        String[] bankList = context.getResources().getStringArray(R.array.bank);
        ArrayAdapter<String> bankListTypeAdapter = new ArrayAdapter<String>(
                context, R.layout.spinner_item, bankList);
        spnBankList.setAdapter(bankListTypeAdapter);
    }
    
    /**
     * Fills the spinner with the items DatabaseManager.getMemberItemList returns, shown through
     * the shared spinner_item layout.
     */
    public static void fillMemberList(Spinner spnMemberList, Context context) {
        ArrayAdapter memberListTypeAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, DatabaseManager.getMemberItemList());
        spnMemberList.setAdapter(memberListTypeAdapter);
    }
    
    /**
     * Reads the inbox messages from the provider's number, with or without the +98 prefix, newest
     * first. It stops at the first message parseMessage rejects, which is one whose id is already
     * a stored transaction. Returns false if anything throws, including a null cursor or a message
     * parseMessage cannot split.
     */
    public static boolean readSms(Context context, String provider) {
        String[] cols = {"_id", "address", "body", "status"};
        String[] val = {
                "+98" + provider,
                provider
        };
        try {
            ContentResolver cr = context.getContentResolver();
            Uri defaultUri = Uri.parse(INBOX);
            Cursor cur = cr.query(defaultUri, cols, "address=? OR address=?", val, "_id desc");
            if (cur.moveToFirst()) {
                while (true) {
                    // Column 0 is _id and column 2 is body, following the cols projection order.
                    if (!parseMessage(Integer.parseInt(cur.getString(0)), cur.getString(2)))
                        break;
                    if (!cur.moveToNext())
                        break;
                }
            }
            cur.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    private static boolean parseMessage(int smsId, String msg) {
        if (!DatabaseManager.ExistsTran(smsId)) {
            // the fields are extracted from the message but not stored
            String[] lines = msg.split("\n");
            int payId;
            // The pay id is 3 when the second line contains that word and 2 otherwise.
            if (lines[1].contains("پايا"))
                payId = 3;
            else
                payId = 2;
            String amount = lines[3].replace("مبلغ :", "").replace(",", "").replace("ريال", "").replace(" ", "");
            String transferId = lines[5].replace("مستند :", "").replace(" ", "");
            String[] dateTime = lines[6].split(" ");
            String transferDate = dateTime[0].replace("/", "");
            String transferTime = dateTime[1].replace(":", "");
            return true;
        }
        return false;
    }
    
    /**
     * Starts the backup inquiry service for the fund; results arrive asynchronously through the
     * service and its activity.
     */
    public static void inqueryBackup(ServiceActivity activity, int fundId) {
        InqueryBackupService inqueryBackupService = new InqueryBackupService(activity);
        inqueryBackupService.execute(fundId);
    }
    
    /**
     * Exports the database to bytes and starts the upload service. It returns true without waiting
     * for the upload.
     */
    public static boolean BackupDb(ServiceActivity activity) {
        byte[] bytesArray = DatabaseManager.exportDatabse(activity);
        UploadBackupDBService uploadBackupDBService = new UploadBackupDBService(activity);
        uploadBackupDBService.execute(bytesArray);
        
        return true;
    }
    
    /**
     * Downloads the named backup over the app's database file path and returns true without
     * waiting for the download or checking whether it started.
     */
    public static boolean restoreDb(ServiceActivity activity, String backupFilename) {
        final String BACKUP_PATH = "http://www.payment.example/jetoon_backup/";
        String sourceUrl = BACKUP_PATH + backupFilename;
        String destinationPath = DatabaseManager.getDatabasePath(activity);
        downloadFileAndSaveMemory(activity, sourceUrl, destinationPath);
        return true;
    }
    
    /**
     * Starts AddMemberService only when getInternetStatus reports connected. Returns false when
     * offline or when starting throws, and true once the service is started.
     */
    public static boolean addMember(ServiceActivity activity, Member newMember) {
        try {
            if (getInternetStatus(activity.getApplicationContext()) == InternetStatus.connected) {
                AddMemberService addMemberService = new AddMemberService(activity);
                addMemberService.execute(newMember.getPayId(), newMember.getName(), newMember.getTelNo(), newMember.getMobileNo(), "ACTIVATION_CODE_PLACEHOLDER");
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.toString();
            return false;
        }
        return true;
    }
    
    /**
     * Copies DB.db3 from the external storage root over the app's DB.db3. This happens only when
     * external storage is writable and the app database already exists, and every exception is
     * discarded.
     */
    public static void importDatabse(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + "DB.db3";
                String backupDBPath = "DB.db3";
                File currentDB = new File(data, currentDBPath);
                File importDB = new File(sd, backupDBPath);
                
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(importDB).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    // transferFrom copies src.size() bytes from position 0 of the source into the
                    // destination.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Copies the app's DB.db3 to backupDB.db3 in the external storage root under the same checks
     * as importDatabse. Failures are discarded silently.
     */
    public static void backupDatabse(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + "DB.db3";
                String backupDBPath = "backupDB.db3";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the year and month of the first membership-fee date found for today and replaces the
     * day. For example, 14000115 with startDay 5 becomes 14000105. The new date is saved and
     * returned.
     */
    public static int updateStartDate(int startDay) {
        int firstMembershipFeeDate = DatabaseManager.getFirstMembershipFeeDate(PublicModules.getToday());
        int newStartDate = (firstMembershipFeeDate / 100) * 100 + startDay;
        DatabaseManager.updateStartDate(newStartDate);
        return newStartDate;
    }

    /**
     * Saves each record of the SOAP table as a transaction. Returns false if any field is missing
     * or not numeric, and otherwise returns the result of the last save.
     */
    public static boolean updateNewTrans(SoapObject table) {
        boolean result = true;
        try {
            for (int i = 0; i < table.getPropertyCount(); i++) {
                SoapObject record = (SoapObject) table.getProperty(i);
                int payId = Integer.parseInt(record.getProperty("PayId").toString());
                int payCode = Integer.parseInt(record.getProperty("PayCode").toString());
                int amount = Integer.parseInt(record.getProperty("Amount").toString());
                int payTime = Integer.parseInt(record.getProperty("PayTime").toString());
                // PayTime packs a date offset above its last four digits. For example, 10505 1430
                // gives payDate 13900000 + 10505 = 13910505 and payTime 1430.
                int payDate = 13900000 + payTime / 10000;
                payTime = payTime % 10000;
                String refId = record.getProperty("RefId").toString();
                int receiptId = Integer.parseInt(record.getProperty("ReceiptId").toString());
                // payId % 1000 keeps the last three digits, so 123045 becomes 45. A payCode equal
                // to the membership-fee loan id marks the record as a membership-fee payment, and
                // any other code marks it as an installment.
                result = DatabaseManager.saveTran(payId % 1000, payCode, payDate, payTime, receiptId, amount, payCode == DatabaseManager.MEMBERSHIP_FEE_LOAN_ID ? DatabaseManager.TYPE_MEMBERSHIP_FEE : DatabaseManager.TYPE_INSTALLMENT, "پرداخت از درگاه بانکی درتاریخ:" + payDate + " ساعت:" + payTime + " ش پیگیری:" + refId);
            }
        } catch (Exception ex) {
            return false;
        }
        return result;
    }

    /**
     * Today in the Persian calendar as yyyymmdd; 1 is added because Calendar.MONTH counts from 0.
     */
    public static int getToday() {
        PersianCalendar pCal = new PersianCalendar();
        return pCal.get(Calendar.YEAR) * 10000 + (pCal.get(Calendar.MONTH) + 1) * 100 + pCal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Current local time from the default Gregorian calendar as HHmm. For example, 14:05 gives
     * 1405 and 00:07 gives 7.
     */
    public static int getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
    }
    
    /**
     * Lets the calendar add one month to the given date, so month-length and year rollover are
     * handled by PersianCalendar rather than by the arithmetic in nextOneMonth.
     */
    public static int getNextMonth(int year, int month, int dayOfmonth) {
        PersianCalendar pCal = new PersianCalendar(year, month, dayOfmonth);
        pCal.add(Calendar.MONTH, 1);
        return pCal.get(Calendar.YEAR) * 10000 + (pCal.get(Calendar.MONTH) + 1) * 100 + pCal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getNextMonth() {
        PersianCalendar pCal = new PersianCalendar();
        pCal.add(Calendar.MONTH, 1);
        return pCal.get(Calendar.YEAR) * 10000 + (pCal.get(Calendar.MONTH) + 1) * 100 + pCal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Lists contacts that have a phone number, sorted by display name, as id and name pairs. A
     * missing contacts permission shows a toast, and the list returned may be empty.
     */
    public static ArrayList<ContactItemView> getContactList(Context context) {
        ArrayList<ContactItemView> contactList = new ArrayList<>();
        Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
        String idColumn = ContactsContract.Contacts._ID;
        String nameColumn = ContactsContract.Contacts.DISPLAY_NAME;
        try {
            String filter = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? ";
            String[] filterargs = new String[]{String.valueOf(1)};
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(contentUri, null, filter, filterargs, nameColumn);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(idColumn));
                    String name = cur.getString(cur.getColumnIndex(nameColumn));
                    contactList.add(new ContactItemView(id, name));
                }
            }
            cur.close();
        } catch (SecurityException ex) {
            Toast.makeText(context, R.string.message_not_permission_access_contacts, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return contactList;
    }

    /**
     * Builds an unsaved Member with id 0 from a contact's phone numbers. The first number starting
     * with 09 becomes the mobile number. The telephone number is the first non-09 number seen
     * while it is still empty, or the second 09 number. For example, "+98 912 000 0000" becomes
     * "09120000000".
     */
    public static Member addContact2MemberList(Context context, String id, String name, int payId) {
        Member member = new Member();
        member.setMemberId(0);
        member.setName(name);
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String PhoneNumberContactId = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NumberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
        Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String EmailContactId = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(PhoneCONTENT_URI, null, PhoneNumberContactId + " = ? ", new String[]{id}, null);
        String mobileNo = "";
        String telNo = "";
        if (phones.moveToFirst()) {
            do {
                String phone = phones.getString(phones.getColumnIndex(NumberColumn));
                // +98 is replaced with 0 before the 09 test, so international and local forms of a
                // mobile number classify the same way.
                phone = phone.replace("+98", "0");
                phone = phone.replace(" ", "");
                if (phone.startsWith("09")) {
                    if (mobileNo.isEmpty()) {
                        mobileNo = phone;
                    } else if (telNo.isEmpty()) {
                        telNo = phone;
                    }
                } else if (telNo.isEmpty()) {
                    telNo = phone;
                }
            } while (phones.moveToNext());
        }
        member.setMobileNo(mobileNo);
        member.setTelNo(telNo);
        phones.close();
        Cursor emails = cr.query(EmailCONTENT_URI, null, EmailContactId + " = ?", new String[]{id}, null);
        emails.close();
        member.setPayId(payId);
        return member;
    }

    /**
     * Starts SendMessageService with the message details. The last argument is the MD5 of payId,
     * payCode and amount joined as text, so payId 12, payCode 3 and amount 500 hash the string
     * "123500".
     */
    public static void sendMessage(ServiceActivity activity, int payId, int payCode, int amount, int minAmount, int maxAmount, String msg, String extraInfo) {
        SendMessageService sendMessageService = new SendMessageService(activity);
        sendMessageService.execute(payId, payCode, amount, minAmount, maxAmount, msg, extraInfo, hashRaw("" + payId + payCode + amount));
    }
}
