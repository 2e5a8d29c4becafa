/*
 * Static helpers for the app: screen metrics and dp conversion, a locale chosen from stored
 * preferences, toasts and click delays posted to MeshState.mainHandler, view animations, scene
 * item lists, 12-hour time text, RGB to HSV conversion and a tagged byte frame with a checksum.
 * Some helpers read the static context field, which the constructor or setContext must set first:
 * putIntPref, getIntPref, getCurrentLocale, getStringRes, playSound and one branch of
 * buildSceneItems. Other helpers use SmartMeshApplication.getApp() instead. getScreenSize reads
 * cached displayMetrics, which the constructor, pxToDp or dpToPx fill. showLoginNetworkDialog and
 * dismissLoginNetworkDialog share the one static dialog field.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class AppUtils {

    /**
     * Cached metrics. They stay null until the constructor, pxToDp or dpToPx runs, and only
     * getScreenSize reads the cache without refreshing it.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Shared by every helper that needs a Context. It stays null until the constructor or
     * setContext runs.
     */
    public static Context context = null;

    /**
     * Read only through getKeyByte, which guards the index against this array's length.
     */
    private static byte[] keyPattern = new byte[]{-15, -14, -13, -12, -11, -10, -9, -8, -7};

    /**
     * Holds only the most recently built login dialog, so dismissLoginNetworkDialog can reach it.
     */
    private static AlertDialog dialog;

    /**
     * Creating an instance sets both static fields, context and displayMetrics, and has no other
     * effect.
     */
    public AppUtils(Context context) {
        AppUtils.context = context;
        displayMetrics = AppUtils.context.getResources().getDisplayMetrics();
    }

    /**
     * Unlike the constructor, this does not refresh displayMetrics.
     */
    public static void setContext(Context context) {
        AppUtils.context = context;
    }

    /**
     * @return The first free key in the map which this frame to be sended
     */
    public static synchronized int firstFreeKey(SparseArray<MeshDevice> map) {
        // Keys are tried in ascending order from 1 to 253, so the lowest gap wins: with keys {1,
        // 2, 4} taken it returns 3. It never returns 0, 254 or 255, and it returns -1 when all 253
        // keys are taken. The method does not insert the key, so the caller must add it to the map
        // before another caller can pick the same one.
        for (int i = 1; i < 254; i++) {
            if (map.get(i & 0xFF) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the low 7 bits of dec, least significant first: 5 gives [1,0,1,0,0,0,0]. Bits above
     * bit 6 are dropped, and a negative input gives all zeros.
     */
    public static int[] toBits(int dec) {
        int[] result = new int[7];
        if (dec >= 0) {
            for (int i = 0; i < result.length; i++) {
                result[i] = (dec >> i) % 2;
            }
        }
        return result;
    }

    /**
     * Inverse of toBits. Entry i is weighted by 2^i, so [1,0,1] gives 5, and the array may have
     * any length.
     */
    public static int fromBits(int[] bits) {
        int result = 0;
        for (int i = 0; i < bits.length; i++) {
            result += bits[i] * (1 << i);
        }
        return result;
    }

    /**
     * Build the includes of scene items.
     *
     * @param type the current type
     * @return The sorted and included function items
     */
    public static List<FunctionItem> buildSceneItems(int type) {
        List<FunctionItem> functionItemList = new ArrayList<>();
        // The high byte of type selects the list. Device types 164 to 166 get only the alarm and
        // day/night items.
        int deviceType = type >> 8;
        if (deviceType != 164 && deviceType != 165 && deviceType != 166) {
            // The third argument of FunctionItem is an id. Display order follows the add calls
            // below, not these ids.
            FunctionItem breathMode = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.breath_mode), R.drawable.icon_scene_breathe, 1);
            FunctionItem cameraMode = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.camera_color), R.drawable.icon_secen_camera, 2);
            FunctionItem musicMode = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.music), R.drawable.icon_scene_music, 14);
            FunctionItem shake = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.shake), R.drawable.icon_sence_shake, 15);
            FunctionItem childColor = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.child_color), R.drawable.icon_interaction_baby_love_color, 5);
            FunctionItem hitEggs = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.hit_eggs), R.drawable.icon_interaction_bounce, 3);
            FunctionItem zodiac = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.dayAndNight), R.drawable.icon_scene_day_night, 4);
            FunctionItem alarm = new FunctionItem(SmartMeshApplication.getApp().getString(R.string.alarm), R.drawable.icon_scene_timing, 0);
            functionItemList.add(breathMode);
            functionItemList.add(cameraMode);
            functionItemList.add(musicMode);
            functionItemList.add(shake);
            functionItemList.add(hitEggs);
            functionItemList.add(childColor);
            functionItemList.add(alarm);
            functionItemList.add(zodiac);
        } else {
            // This branch resolves strings through the static context, not through getApp(), so
            // setContext or the constructor must have run first.
            FunctionItem zodiac = new FunctionItem(context.getString(R.string.dayAndNight), R.drawable.icon_scene_day_night, 4);
            functionItemList.add(new FunctionItem(context.getString(R.string.alarm), R.drawable.icon_scene_timing, 0));
            functionItemList.add(zodiac);
        }
        return functionItemList;
    }


    public static boolean isExpired(AlarmBean alarmBean) {
        // utcMillis must be in epoch milliseconds like currentTimeMillis. A value equal to now
        // still counts as not expired.
        return alarmBean.utcMillis < System.currentTimeMillis();
    }

    /**
     * Get bottom soft key bar height
     *
     * @return the bar height in pixels, or 0 if the resource is missing
     */
    public static int getNavigationBarHeight(Context context) {
        Resources rs = context.getResources();
        // Looks up the platform dimension by name at runtime. getIdentifier returns 0 when no such
        // resource exists.
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return rs.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Test bottom soft key bar really exists or not.
     **/
    public static boolean hasSoftNavigationBar(Context context) {
        // A device counts as having a soft bar only when it has neither a permanent menu key nor a
        // hardware back key.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Check the collection object is null or not.
     *
     * @param list the collection object
     * @return true if empty
     */
    public static boolean isEmpty(List list) {
        // A null list and a list of size 0 both count as empty.
        return list == null || list.size() == 0;
    }

    /**
     * Transfer rgb to hsv.
     *
     * @param red   red
     * @param green green
     * @param blue  blue
     * @return hsv
     */
    public static float[] rgbToHsv(int red, int green, int blue) {
        // These checks run only when assertions are enabled. Otherwise out-of-range values pass
        // into the math unchecked.
        assert red >= 0 && red <= 255;
        assert green >= 0 && green <= 255;
        assert blue >= 0 && blue <= 255;
        float h, s, v;
        int[] sortValue = {red, green, blue};
        // Sorts a copy, so min and max are found without changing red, green or blue.
        Arrays.sort(sortValue);
        int min = sortValue[0];    //first value of array is min
        int max = sortValue[2];    //last value of array is max
        v = max / 255f;
        if (max == 0) {            // max = 0 means all is zero
            s = 0;
        } else {
            // Hue comes out in degrees from 0 to 360, and s and v from 0 to 1. Example:
            // (255,128,0) has max 255 and min 0, so s = 1, v = 1 and h = 60*128/255, about 30.1.
            s = (max - min) / (float) max;
        }
        if (max == min) {            // grey: red, green and blue are equal, so there is no hue
            h = 0;
        } else if (max == red && green >= blue) {
            h = 60f * (green - blue) / (max - min) + 0;                //if(max==R && G>=B)
        } else if (max == red && green < blue) {
            // Adding 360 keeps the hue positive when blue exceeds green. Example: (255,0,128)
            // gives 60*(-128)/255+360, about 329.9.
            h = 60f * (green - blue) / (max - min) + 360;                //if(max==R && G<B)
        } else if (max == green) {
            h = 60f * (blue - red) / (max - min) + 120;                //if(max==G)
        } else if (max == blue) {
            h = 60f * (red - green) / (max - min) + 240;                //if(max==B)
        } else {
            h = 0;
        }
        return new float[]{h, s, v};
    }

    /**
     * Create pulse feedback animation.
     */
    public static void playPulseAnimation(final View view) {
        // Grows the view to 1.2 times its size over 150 ms, then the listener below shrinks it
        // back over another 150 ms.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        objectAnimatorX.setDuration(150);
        objectAnimatorY.setDuration(150);
        objectAnimatorX.start();
        objectAnimatorY.start();
        // The listener is added after start(), but it still fires because the end comes later. The
        // Y reverse relies on the Y animator having the same 150 ms duration.
        objectAnimatorX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator objectAnimatorXReverse = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
                ObjectAnimator objectAnimatorYReverse = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
                objectAnimatorXReverse.setDuration(150);
                objectAnimatorYReverse.setDuration(150);
                objectAnimatorXReverse.start();
                objectAnimatorYReverse.start();
            }
        });
    }

    /**
     * Builds an AnimatorSet that plays a scale, rotation and/or alpha wobble chosen by bit flags.
     * A listener restarts the set until the repeat count is reached or the set is cancelled.
     */
    public static final class ViewAnimator {
        public static final class AnimParams {
            /**
             * scale sets the strength of all three effects. durationFactor multiplies the 256 ms
             * base step. repeatCount -1 repeats until cancel.
             */
            public float scale = 1.0f;
            public float durationFactor = 1.0f;
            public int repeatCount = 1;
            public boolean reversed = true;

            /**
             * Returns this so calls can be chained.
             */
            public AnimParams setDurationFactor(float factor) {
                durationFactor = factor;
                return this;
            }
        }

        private static final AnimParams defaultParams = new AnimParams();

        public static AnimatorSet buildAnimatorSet(final View v, final int flags, final AnimParams params) {
            final AnimatorSet set = new AnimatorSet();
            // Returns an empty, unconfigured set when flags is 0 or when repeatCount is 0 or below
            // -1.
            if (!(flags != 0 && (params.repeatCount > 0 || params.repeatCount == -1))) {
                return set;
            }
            long baseDuration = 256;
            // Example: durationFactor 0.5 gives 128 ms for each phase.
            long duration = (long) (baseDuration * params.durationFactor);
            final LinkedList<Animator> startAnimatorList = new LinkedList<>();
            final LinkedList<Animator> endAnimatorList = new LinkedList<>();
            LinkedList<Animator> rotAnimatorList = new LinkedList<>();
            // Only bits 0, 1 and 5 (values 1, 2 and 32) add animators. Bits 2 to 4 are tested but
            // match no case.
            for (int i = 0; i < 6; i++) {
                // Precedence makes this flags & (1 << i), so bit is either 0 or the single bit
                // being tested.
                int bit = flags & 1 << i;
                switch (bit) {
                    case 1: // scale
                        // The peak is 1.0618 times scale, so scale 2 peaks at about 2.124.
                        startAnimatorList.add(ObjectAnimator.ofFloat(v, "scaleY", 1.0f, params.scale * 1.0618f).setDuration(duration));
                        startAnimatorList.add(ObjectAnimator.ofFloat(v, "scaleX", 1.0f, params.scale * 1.0618f).setDuration(duration));
                        endAnimatorList.add(ObjectAnimator.ofFloat(v, "scaleY", params.scale * 1.0618f, 1.0f).setDuration(duration));
                        endAnimatorList.add(ObjectAnimator.ofFloat(v, "scaleX", 1.0618f * params.scale, 1.0f).setDuration(duration));
                        break;

                    case 2: // rotate
                        // Over the three phases the rotation runs 0, then -15*scale, then
                        // +15*scale, then back to 0. At scale 1 that is a 15 degree swing each
                        // way.
                        startAnimatorList.add(ObjectAnimator.ofFloat(v, "rotation", 0.0f, (float) (0 - 15 * params.scale)).setDuration(duration));
                        endAnimatorList.add(ObjectAnimator.ofFloat(v, "rotation", (float) (0 - 15 * params.scale), (float) (0 + 15 * params.scale)).setDuration(duration));
                        rotAnimatorList.add(ObjectAnimator.ofFloat(v, "rotation", (float) (0 + 15 * params.scale), 0.0f).setDuration(duration));
                        break;

                    case 32: // alpha
                        // Alpha dips to 0.768/scale and then returns to 1. At scale 1 the dip is
                        // to 0.768.
                        startAnimatorList.add(ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.768f / params.scale).setDuration(duration));
                        endAnimatorList.add(ObjectAnimator.ofFloat(v, "alpha", 0.768f / params.scale, 1.0f).setDuration(duration));
                        break;
                }
            }
            // Each list is grouped to run together. The play().after() calls below then order the
            // phases: start, end, then the rotation return.
            set.playTogether(startAnimatorList);
            set.playTogether(endAnimatorList);
            set.playTogether(rotAnimatorList);
            if (endAnimatorList.size() > 0 && startAnimatorList.size() > 0) {
                // Ties the first end animator to the end of the first start animator, and so the
                // end group follows the start group.
                set.play(endAnimatorList.get(0)).after(startAnimatorList.get(0));
            }
            if (rotAnimatorList.size() > 0 && endAnimatorList.size() > 0) {
                set.play(rotAnimatorList.get(0)).after(endAnimatorList.get(0));
            }
            // Applies the interpolator and the target v to every child animator.
            set.setInterpolator(new DecelerateInterpolator());
            set.setTarget(v);
            set.addListener(new Animator.AnimatorListener() {
                // State for each built set: repeated counts finished passes, and cancelled is set
                // by onAnimationCancel.
                private int repeated = 0;
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ++repeated;
                    // Stops once cancelled, or once repeated reaches a repeatCount of 0 or more.
                    // With repeatCount 3 the third end stops it. With -1 only a cancel stops it.
                    if (cancelled || (params.repeatCount >= 0 && repeated >= params.repeatCount)) {
                        // Puts every animated property back to rest, so a pass stopped midway
                        // leaves the view as it was at the start.
                        for (int i = 0; i < 6; ++i) {
                            switch (flags & 1 << i) {
                                case 1:
                                    v.setScaleX(1.0f);
                                    v.setScaleY(1.0f);
                                    break;
                                case 2:
                                    v.setRotation(0);
                                    break;
                                case 32:
                                    v.setAlpha(1.0f);
                                    break;
                            }
                        }
                        // Clears the targets so the start and end animators and the set no longer
                        // point at the view.
                        for (Animator a : startAnimatorList) {
                            a.setTarget(null);
                        }
                        for (Animator a : endAnimatorList) {
                            a.setTarget(null);
                        }
                        set.setTarget(null);
                        return;
                    }
                    // Each restart runs a full pass: start, end, then rotation return.
                    set.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                    // The cancelled flag sends the shared end handler down the stop path.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            return set;
        }
    }

    /**
     * Show toast in the main thread with the specified string resource.
     *
     * @param resId the resId
     */
    public static void showToastRes(final int resId) {
        // Posting to the main handler lets any thread call this. The string is resolved when the
        // runnable runs.
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SmartMeshApplication.getApp(), SmartMeshApplication.getApp().getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Show toast in the main thread.
     */
    public static void showToast(final String msg) {
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SmartMeshApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs the static context set. apply() writes to disk asynchronously.
     */
    public static void putIntPref(String prefTag, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntPref(String prefTag, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefTag, Context.MODE_PRIVATE);
        // Returns -1 when the key is absent, which getCurrentLocale treats as "use the default".
        return sp.getInt(key, -1);
    }

    public static void setLocale(Resources resources, String language) {
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Any other name leaves the locale as it is, but the configuration is still re-applied
        // below.
        if (language.equals("english")) {
            configuration.locale = Locale.ENGLISH;
        } else if (language.equals("chinese")) {
            configuration.locale = Locale.CHINA;
        } else if (language.equals("hongkong")) {
            configuration.locale = Locale.TAIWAN;
        } else if (language.equals("nederland")) {
            configuration.locale = new Locale("nl", "BE");
        }
        // getLocales exists only from API 24, hence the version check. The call only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("mesh_log", configuration.getLocales().toString());
        }
        resources.updateConfiguration(configuration, metrics);
    }

    public static Locale getCurrentLocale() {
        // Stored types 1 to 4 choose a fixed locale. Any other value, including -1 for a missing
        // key, falls back to the device default.
        int localType = getIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey);
        Locale result;
        switch (localType) {
            case 1:
                result = Locale.ENGLISH;
                break;
            case 2:
                result = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                result = Locale.TAIWAN;
                break;
            case 4:
                result = new Locale("nl", "BE");
                break;
            default:
                result = Locale.getDefault();
                break;
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        // Reads live metrics on each call, unlike getScreenSize.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public final static double pxToDp(double px) {
        // Also refreshes the cached displayMetrics, which getScreenSize reads later. At density
        // 2.0, 48 px gives 24 dp.
        displayMetrics = SmartMeshApplication.getApp().getResources().getDisplayMetrics();
        return px / displayMetrics.density;
    }

    public final static double dpToPx(double dp) {
        displayMetrics = SmartMeshApplication.getApp().getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }


    public final static Point getScreenSize() {
        // Uses the cached metrics as last stored. It throws a NullPointerException if nothing has
        // filled the cache yet.
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static String getStringRes(int resId) {
        return context.getResources().getString(resId);
    }

    public static void playSound(int soundId) {
        // Each call creates its own player. The completion listener resets and releases it once
        // playback ends.
        final MediaPlayer mp = MediaPlayer.create(AppUtils.context, soundId);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mp.reset();
                mp.release();
            }
        });
        mp.start();
    }

    @SuppressWarnings("SwitchIntDef")
    public static int mapKeyToCode(String key) {
        // The starting value survives only for the two keys that break without setting ret. Every
        // unlisted key reaches default and gets 40968.
        int ret = 40973;
        switch (key) {
            case "EyQGSwdx":
                ret = 40960;
                break;
            case "n1TAKU5w":
                ret = 40961;
                break;
            case "bFNwcPcp":
                ret = 40962;
                break;
            case "AJm11jSA":
                ret = 40963;
                break;
            case "V8K5WL0u":
                ret = 40964;
                break;
            case "KALrul9E":
                ret = 40965;
                break;
            case "luOgRBki":
                ret = 40966;
                break;
            case "WpxLr9zT":
                ret = 40967;
                break;
            case "YAhBXijN":
                ret = 40969;
                break;
            case "PZHkBekC":
                ret = 40970;
                break;
            case "ZSAc7A7z":
                ret = 40971;
                break;
            case "qSFGMkGn":
                ret = 40972;
                break;
            case "CsnMINlG":
            case "RUNmGyX5":
                break;
            case "QVl25iVM":
                ret = 40992;
                break;
            case "T9OqQVDG":
                ret = 40993;
                break;
            case "QkQM0fba":
                ret = 40994;
                break;
            case "g8U9gh3q":
                ret = 42018;
                break;
            case "scDU6Kiu":
                ret = 41991;
                break;
            case "nB7usj5d":
                ret = 40977;
                break;
            case "pYQu292X":
                ret = 49408;
                break;
            case "YI2Qn8VB":
                ret = 40976;
                break;
            case "OvLH07fU":
                ret = 49153;
                break;
            case "7uLr0vnf":
                ret = 49152;
                break;
            case "DMl2iSjY":
                ret = 41728;
                break;
            case "aoJCeTvV":
            default:
                ret = 40968;
                break;
        }
        return ret;
    }

    /**
     * Single digits get a leading zero, so 7 becomes "07". -1 becomes an empty string, and values
     * of 10 or more are unchanged.
     */
    public static String padTwoDigits(int src) {
        String ret;
        if (src < 10) {
            if (src == -1) {
                ret = "";
            } else {
                ret = String.valueOf('0') + src;
            }
        } else {
            ret = Integer.toString(src);
        }
        return ret;
    }

    /**
     * Turns 24-hour time into 12-hour text: (0,5) gives "12:05 AM", (12,0) gives "12:00 PM" and
     * (13,30) gives "01:30 PM". A -1 in either field gives an empty string.
     */
    public static String formatTime(int hour, int minute) {
        StringBuilder ret = new StringBuilder();
        if (hour == -1 || minute == -1) {
            return "";
        }
        if (hour >= 0 && hour < 12) {
            if (hour == 0) {
                hour = 12;
            }
            ret.append(padTwoDigits(hour)).append(":").append(padTwoDigits(minute));
            ret.append(" AM");
        } else {
            int showHour = (hour == 12 ? 12 : hour - 12);
            ret.append(padTwoDigits(showHour)).append(":").append(padTwoDigits(minute));
            ret.append(" PM");
        }
        return ret.toString();
    }

    public static byte getKeyByte(int index) {
        // Returns 0 for any index outside the array.
        if (index >= 0 && index < keyPattern.length) {
            return keyPattern[index];
        }
        return 0;
    }

    /**
     * The view is clickable again after durationMs, via the main handler. If calls overlap, the
     * earliest timer re-enables the view first.
     */
    public static void disableClickTemporarily(final View view, int durationMs) {
        view.setClickable(false);
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, durationMs);
    }

    /**
     * Builds a frame of three length-prefixed, tagged strings followed by an XOR checksum.
     *
     * @param token    the gateway token
     * @param ssid     the Wi-Fi network name
     * @param password the Wi-Fi password
     */
    public static byte[] buildFrame(String token, String ssid, String password) {
        // getBytes uses the platform default charset, so lengths are counted in encoded bytes, not
        // in characters.
        byte[] tokenBytes = token.getBytes();
        byte[] ssidBytes = ssid.getBytes();
        byte[] passwordBytes = password.getBytes();
        // Layout is byte 0 = 0, byte 1 = total minus 2, then (length+1, tag, bytes) for ssid tag
        // 1, password tag 2 and token tag 3, then the checksum. Nine covers two header bytes, three
        // pairs of block header bytes and the checksum. token "a", ssid "bc", password "" give 12 bytes
        // with byte 1 = 10.
        byte[] send = new byte[9 + tokenBytes.length + ssidBytes.length + passwordBytes.length];
        send[0] = (byte) 0;
        // The byte casts keep only the low 8 bits, so a frame or block longer than 255 bytes wraps
        // its length field.
        send[1] = (byte) (send.length - 2);
        send[2] = (byte) (ssidBytes.length + 1);
        send[3] = (byte) 1;
        System.arraycopy(ssidBytes, 0, send, 4, ssidBytes.length);
        send[4 + ssidBytes.length] = (byte) (passwordBytes.length + 1);
        send[5 + ssidBytes.length] = (byte) 2;
        System.arraycopy(passwordBytes, 0, send, ssidBytes.length + 6, passwordBytes.length);
        send[6 + passwordBytes.length + ssidBytes.length] = (byte) (tokenBytes.length + 1);
        send[7 + passwordBytes.length + ssidBytes.length] = (byte) 3;
        System.arraycopy(
                tokenBytes, 0,
                send, 8 + passwordBytes.length + ssidBytes.length,
                tokenBytes.length);
        byte sum = 0;
        // The XOR covers bytes 1 through the second-last byte. It leaves out the leading 0 and the
        // checksum slot itself.
        for (int i = 1; i < send.length - 1; i++) {
            sum ^= send[i];
        }
        send[send.length - 1] = sum;
        return send;
    }

    /**
     * Lets tryTick succeed at most once every msGap milliseconds. Example with msGap 500: a call
     * at 0 ms passes, one at 200 ms fails, and one at 600 ms passes.
     */
    public static class ThrottleTimer {
        private long lastTime = 0;
        private long msGap = 0;

        public ThrottleTimer(long msGap) {
            if (msGap < 0) {
                throw new IllegalArgumentException(ThrottleTimer.class.getSimpleName() + " Must init with a msGap >= 0");
            }
            this.msGap = msGap;
            // Back-dating lastTime by msGap makes the first tryTick succeed at once.
            lastTime = System.currentTimeMillis() - this.msGap;
        }

        /**
         * A refused call does not move lastTime. Synchronizing stops two concurrent callers from
         * both passing.
         */
        public synchronized boolean tryTick() {
            long now = System.currentTimeMillis();
            if (now - lastTime < msGap) {
                return false;
            }
            lastTime = now;
            return true;
        }
    }
// Login Network
    public static void showLoginNetworkDialog() {
        // Both branches build a fresh dialog on MeshState.currentActivity and store it in the
        // static field.
        if(dialog == null) {
            dialog = new AlertDialog.Builder(MeshState.currentActivity, android.support.design.R.style.Theme_AppCompat_Dialog).create();
        }else{
            dialog = null;
            dialog = new AlertDialog.Builder(MeshState.currentActivity, android.support.design.R.style.Theme_AppCompat_Dialog).create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The content view is set after show(). The window can be null, hence the check.
        Window window = dialog.getWindow();
        if (window != null){
            window.setContentView(R.layout.dialog_login_network_view);
            // An empty BitmapDrawable replaces the theme's window background.
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }
    public static void dismissLoginNetworkDialog(){
        // Only the dialog held in the static field can be dismissed here.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
