package unnamed;

import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.MoreFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DayAndNightFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DeviceAlarmFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.GroupAlarmFragment;

/**
 * The pages that SecondActivity (control pages) and ThirdContentActivity (more-function pages)
 * show for their page_type.
 */
public class FragmentFactory {

    public static FragmentFactory newInstance() {
        return new FragmentFactory();
    }

    public BaseFragment getControlFragment(int pageType) {
        switch (pageType) {
            case 16:
                return new MoreFragment();
            default:
                return new BaseFragment();
        }
    }

    public BaseFragment getMoreFragment(int pageType) {
        switch (pageType) {
            case 0:
                return new DeviceAlarmFragment();
            case 4:
                return new DayAndNightFragment();
            case 6:
                return new GroupAlarmFragment();
            default:
                return new BaseFragment();
        }
    }
}
