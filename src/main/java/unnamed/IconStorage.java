package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures: the group icons a user can choose from, and the user's avatar kept in the app's files.
 */
public class IconStorage {

    /**
     * Group icon N is named "N.png" by its callers (N is MeshGroup.status).
     */
    private static final int[] GROUP_ICONS = {R.drawable.group_icon_0, R.drawable.group_icon_1,
            R.drawable.group_icon_2, R.drawable.group_icon_3, R.drawable.group_icon_4,
            R.drawable.group_icon_5, R.drawable.group_icon_6, R.drawable.group_icon_7};

    private static final String USER_ICON = "user_icon.png";
    private static final String TEMP_USER_ICON = "temp_user_icon.png";

    /**
     * The icon named fileName, "N.png"; an unknown name gives icon 0.
     */
    public static Bitmap loadGroupIcon(Context context, String fileName) {
        int index = 0;
        try {
            index = Integer.parseInt(fileName.substring(0, fileName.indexOf('.')));
        } catch (RuntimeException e) {
            index = 0;
        }
        if (index < 0 || index >= GROUP_ICONS.length) {
            index = 0;
        }
        return BitmapFactory.decodeResource(context.getResources(), GROUP_ICONS[index]);
    }

    /**
     * All group icons in order, so position N is icon "N.png".
     */
    public static List<Bitmap> loadChooseIcons() {
        Context context = SmartMeshApplication.getApp();
        List<Bitmap> icons = new ArrayList<>();
        for (int id : GROUP_ICONS) {
            icons.add(BitmapFactory.decodeResource(context.getResources(), id));
        }
        return icons;
    }

    /**
     * The saved avatar, or null when none was saved.
     */
    public static Bitmap getUserIcon() {
        File file = iconFile(USER_ICON);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * The file of the avatar saved with saveUserIcon(true, …), for the upload.
     */
    public static File getTempUserIcon() {
        return iconFile(TEMP_USER_ICON);
    }

    /**
     * Saves the avatar as PNG, as the temporary copy for an upload or as the user's avatar.
     */
    public static void saveUserIcon(boolean temp, Bitmap bitmap) {
        File file = iconFile(temp ? TEMP_USER_ICON : USER_ICON);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static File iconFile(String name) {
        return new File(SmartMeshApplication.getApp().getFilesDir(), name);
    }
}
