// Stand-in for the cloud SDK (com.tuya): account sign-in, written from the app's call sites. It keeps the
// accounts registered through it (in the cloud file with -Dcloud.file). A validation code is a random 6-digit
// number printed to standard output; registration by phone and password resets need it, and a wrong code,
// an unknown account or a wrong password answers onError.
package com.tuya.smart.sdk;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps sign-in state in the shared CloudStore data: accounts sit under "accounts", keyed by phone
 * or email, and "signedIn" names the current one. Login, registration, logout, renaming and avatar
 * upload read or write those entries under CloudStore.LOCK, save on success, and post their
 * callback through CloudStore.post only after the lock is released. Pending validation codes live
 * only in a static map, not in the saved data, so a restart loses them. Error codes are built from
 * the message text: "Wrong password" becomes WRONG_PASSWORD.
 */
public class TuyaUser {

    private static final TuyaUser INSTANCE = new TuyaUser();
    /** The last code sent to each account; a code is used up by the registration or reset it allows. */
    private static final Map<String, String> CODES = new HashMap<>();

    private static final String NO_ACCOUNT = "Account not found";
    private static final String WRONG_PASSWORD = "Wrong password";
    private static final String WRONG_CODE = "Wrong validation code";
    private static final String ACCOUNT_EXISTS = "Account already exists";
    private static final String NOT_SIGNED_IN = "Not signed in";

    public static TuyaUser getUserInstance() {
        return INSTANCE;
    }

    public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
        sendCode(phone);
        CloudStore.post(callback::onSuccess);
    }

    public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
        sendCode(email);
        CloudStore.post(callback::onSuccess);
    }

    private static void sendCode(String account) {
        String code = Integer.toString(100000 + CloudStore.RANDOM.nextInt(900000));
        synchronized (CloudStore.LOCK) {
            CODES.put(account, code);
        }
        CloudStore.log("validation code for " + account + ": " + code);
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        login(email, password, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        login(phone, password, callback);
    }

    private static void login(String account, String password, ILoginCallback callback) {
        String error = null;
        User user = null;
        synchronized (CloudStore.LOCK) {
            JSONObject record = CloudStore.account(account);
            if (record == null) {
                error = NO_ACCOUNT;
            } else if (!record.getString("password").equals(password)) {
                error = WRONG_PASSWORD;
            } else {
                CloudStore.data().put("signedIn", account);
                CloudStore.save();
                user = CloudStore.bean(record, User.class);
            }
        }
        final String failure = error;
        final User signedIn = user;
        CloudStore.post(() -> {
            if (failure != null) {
                callback.onError(code(failure), failure);
            } else {
                callback.onSuccess(signedIn);
            }
        });
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, IRegisterCallback callback) {
        register(countryCode, email, password, null, callback);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code,
                                         IRegisterCallback callback) {
        register(countryCode, phone, password, code, callback);
    }

    /** A new account is signed in; a phone registration needs the code sent to the phone. */
    private static void register(String countryCode, String account, String password, String code,
                                 IRegisterCallback callback) {
        String error = null;
        User user = null;
        synchronized (CloudStore.LOCK) {
            if (code != null && !code.equals(CODES.get(account))) {
                error = WRONG_CODE;
            } else if (CloudStore.account(account) != null) {
                error = ACCOUNT_EXISTS;
            } else {
                CODES.remove(account);
                JSONObject record = new JSONObject(true);
                record.put("password", password);
                record.put("countryCode", countryCode);
                record.put("nickName", "");
                record.put("headPic", "");
                CloudStore.data().getJSONObject("accounts").put(account, record);
                CloudStore.data().put("signedIn", account);
                CloudStore.save();
                CloudStore.log("registered " + account);
                user = CloudStore.bean(record, User.class);
            }
        }
        final String failure = error;
        final User registered = user;
        CloudStore.post(() -> {
            if (failure != null) {
                callback.onError(code(failure), failure);
            } else {
                callback.onSuccess(registered);
            }
        });
    }

    public void resetEmailPassword(String countryCode, String email, String code, String password,
                                   IResetPasswordCallback callback) {
        resetPassword(email, code, password, callback);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String password,
                                   IResetPasswordCallback callback) {
        resetPassword(phone, code, password, callback);
    }

    private static void resetPassword(String account, String code, String password, IResetPasswordCallback callback) {
        String error = null;
        synchronized (CloudStore.LOCK) {
            JSONObject record = CloudStore.account(account);
            if (record == null) {
                error = NO_ACCOUNT;
            } else if (code == null || !code.equals(CODES.get(account))) {
                error = WRONG_CODE;
            } else {
                CODES.remove(account);
                record.put("password", password);
                CloudStore.save();
                CloudStore.log("new password for " + account);
            }
        }
        final String failure = error;
        CloudStore.post(() -> {
            if (failure != null) {
                callback.onError(code(failure), failure);
            } else {
                callback.onSuccess();
            }
        });
    }

    public boolean isLogin() {
        synchronized (CloudStore.LOCK) {
            return CloudStore.signedIn() != null;
        }
    }

    /** The signed-in account, or null. */
    public User getUser() {
        synchronized (CloudStore.LOCK) {
            JSONObject record = CloudStore.account(CloudStore.signedIn());
            return record == null ? null : CloudStore.bean(record, User.class);
        }
    }

    public void logout(ILogoutCallback callback) {
        synchronized (CloudStore.LOCK) {
            CloudStore.data().remove("signedIn");
            CloudStore.save();
        }
        CloudStore.post(callback::onSuccess);
    }

    public void reRickName(String nickName, IReNickNameCallback callback) {
        boolean done;
        synchronized (CloudStore.LOCK) {
            JSONObject record = CloudStore.account(CloudStore.signedIn());
            done = record != null;
            if (done) {
                record.put("nickName", nickName);
                CloudStore.save();
            }
        }
        CloudStore.post(() -> {
            if (done) {
                callback.onSuccess();
            } else {
                callback.onError(code(NOT_SIGNED_IN), NOT_SIGNED_IN);
            }
        });
    }

    /**
     * Keeps a copy of the picture beside the cloud file (or in the temp directory) as the head picture, under a
     * new name for each upload, as a cloud gives each upload a new address (an image cache keys on it).
     */
    public void uploadUserAvatar(File picture, IBooleanCallback callback) {
        String error = null;
        synchronized (CloudStore.LOCK) {
            String account = CloudStore.signedIn();
            if (account == null) {
                error = NOT_SIGNED_IN;
            } else {
                String cloudFile = System.getProperty("cloud.file");
                File dir = cloudFile != null ? new File(cloudFile).getAbsoluteFile().getParentFile()
                        : new File(System.getProperty("java.io.tmpdir"));
                File kept = new File(dir, "avatar-" + account.replaceAll("[^A-Za-z0-9@._+-]", "_")
                        + "-" + System.currentTimeMillis() + ".png");
                try {
                    Files.copy(picture.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    CloudStore.account(account).put("headPic", kept.getAbsolutePath());
                    CloudStore.save();
                } catch (IOException e) {
                    error = "Upload failed: " + e.getMessage();
                }
            }
        }
        final String failure = error;
        CloudStore.post(() -> {
            if (failure != null) {
                callback.onError("UPLOAD_FAILED", failure);
            } else {
                callback.onSuccess();
            }
        });
    }

    private static String code(String error) {
        return error.toUpperCase().replace(' ', '_');
    }
}
