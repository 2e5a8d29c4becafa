/*
 * Turns an integer page type into a freshly built fragment, from one of two separate tables:
 * getControlFragment for device control, settings and group pages, getMoreFragment for extra
 * function, account and settings pages. Both are plain switches over the argument and keep no
 * state, so every call allocates a new fragment and nothing is cached or shared between calls. A
 * number with no case falls to the default branch and yields a bare BaseFragment, so neither
 * method returns null or throws for a bad type. The same number names different pages in the two
 * tables, so callers must use the method matching where their type came from.
 */
package unnamed;

import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.account.PersonalAccountFragment;
import com.braralor.smartmesh.ui.fragment.colorset.ColorSetFragment;
import com.braralor.smartmesh.ui.fragment.colorset.OneSetFragment;
import com.braralor.smartmesh.ui.fragment.colorset.WarmSetFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ControlSocketOneFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ControlSocketThreeFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ControlSocketTwoFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ControlSwitchOneFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ControlSwitchThreeFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ControlSwitchTwoFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.DeviceFiveFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.DeviceFourCtrlFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.GateWayConfigFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.GatewayReminderFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.MoreFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.SingleCoolCtrlFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.ThreeRgbFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.WarmCoolCtrlFragment;
import com.braralor.smartmesh.ui.fragment.groupmanage.GroupManageDeviceFragment;
import com.braralor.smartmesh.ui.fragment.groupmanage.GroupManageFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.BabyColorFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.BreathFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.CameraColorFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DayAndNightFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DeviceAlarmFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.GroupAlarmFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.NewMusicFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.PinchBombFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.ShakeDanceFragment;
import com.braralor.smartmesh.ui.fragment.setting.AboutUsFragment;
import com.braralor.smartmesh.ui.fragment.setting.ManageNetworkFragment;
import com.braralor.smartmesh.ui.fragment.setting.SetLanguageFragment;
import com.braralor.smartmesh.ui.fragment.setting.SettingFragment;
import com.braralor.smartmesh.ui.fragment.setting.VoiceFragment;

/**
 * The pages that SecondActivity (control pages) and ThirdContentActivity (more-function pages)
 * show for their page_type.
 */
public class FragmentFactory {

    /**
     * The factory holds no fields, so any instance behaves the same as another.
     */
    public static FragmentFactory newInstance() {
        return new FragmentFactory();
    }

    /**
     * Type 1 has no case here, so it, like any negative value or any value above 17, falls to the
     * default.
     */
    public BaseFragment getControlFragment(int pageType) {
        switch (pageType) {
            case 0:
                return new SettingFragment();
            case 2:
                return new GroupManageFragment();
            case 3:
                return new DeviceFiveFragment();
            // Types 4 and 5 fall through to one fragment class, so both open the same kind of
            // page, each as a new instance.
            case 4:
            case 5:
                return new DeviceFourCtrlFragment();
            case 6:
                return new ThreeRgbFragment();
            case 7:
                return new WarmCoolCtrlFragment();
            // Likewise types 8 and 9 share one fragment class.
            case 8:
            case 9:
                return new SingleCoolCtrlFragment();
            case 10:
                return new ControlSocketOneFragment();
            case 11:
                return new ControlSocketTwoFragment();
            case 12:
                return new ControlSocketThreeFragment();
            case 13:
                return new ControlSwitchOneFragment();
            case 14:
                return new ControlSwitchTwoFragment();
            case 15:
                return new ControlSwitchThreeFragment();
            case 16:
                return new MoreFragment();
            case 17:
                return new GatewayReminderFragment();
            // An unknown type gives an empty BaseFragment rather than null, so the caller always
            // has something to show.
            default:
                return new BaseFragment();
        }
    }

    /**
     * This table is contiguous from 0 to 18 and independent of the one above; for example 14 gives
     * NewMusicFragment here but ControlSwitchTwoFragment there.
     */
    public BaseFragment getMoreFragment(int pageType) {
        switch (pageType) {
            case 0:
                return new DeviceAlarmFragment();
            case 1:
                return new BreathFragment();
            case 2:
                return new CameraColorFragment();
            case 3:
                return new PinchBombFragment();
            case 4:
                return new DayAndNightFragment();
            case 5:
                return new BabyColorFragment();
            case 6:
                return new GroupAlarmFragment();
            case 7:
                return new ManageNetworkFragment();
            case 8:
                return new PersonalAccountFragment();
            case 9:
                return new SetLanguageFragment();
            case 10:
                return new VoiceFragment();
            case 11:
                return new AboutUsFragment();
            case 12:
                return new GroupManageDeviceFragment();
            case 13:
                return new GateWayConfigFragment();
            case 14:
                return new NewMusicFragment();
            case 15:
                return new ShakeDanceFragment();
            case 16:
                return new ColorSetFragment();
            case 17:
                return new WarmSetFragment();
            case 18:
                return new OneSetFragment();
            // Any value outside 0 to 18 lands here and also gets a plain BaseFragment.
            default:
                return new BaseFragment();
        }
    }
}
