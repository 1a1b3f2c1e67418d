/*
 * Robolectric tests of SkinHelper using the default settings. The first builds an activity with
 * the NoTitle theme, has the skin lay out a browsing screen, then inflates a song row and dresses
 * it with the skin's colour, unknown-album art and play icon, checking ids and pixel sizes. The
 * second draws the repeat button's picture in every mode and checks that no two are alike.
 */
package com.lorvirel.playerprp.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The default skin lays out a browsing screen and gives a list row its ids, art, icon and colour. */
@RunWith(RobolectricTestRunner.class)
public class SkinHelperTest {

    @Test
    public void defaultSkinDressesABrowsingScreenAndItsListRow() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // Set between get() and create(), so the layout inflated during create picks up this
        // theme.
        activity.setTheme(R.style.PlayerPro_NoTitle);
        controller.create();
        SkinHelper skin = new SkinHelper(activity, PlayerProSettings.forContext(activity));

        ToolbarViews screen = skin.setupSimpleBrowsingActivity(activity);
        assertSame(screen.toolbar, activity.findViewById(R.id.pptoolbar));
        assertNotNull(screen.rootView.findViewById(R.id.nowplaying_title));

        ListView list = new ListView(activity);
        ((ViewGroup) activity.findViewById(R.id.browsing_content)).addView(list);
        View row = skin.inflateListItem(list);
        ListItemIds2 ids = skin.getSongRowIds();
        // Song rows carry no icon id; 0 here means no view.
        assertEquals(0, ids.iconId);
        TextView title = (TextView) row.findViewById(ids.titleId);
        title.setTextColor(skin.getListPrimaryColor());
        assertEquals(activity.getResources().getColor(R.color.list_item_primary), title.getCurrentTextColor());
        Bitmap art = skin.getAlbumUnknownListArt();
        ((ImageView) row.findViewById(ids.secondaryIconId)).setImageBitmap(art);
        // The default unknown-album list art is 64 pixels wide.
        assertEquals(64, art.getWidth());
        ImageView menu = (ImageView) row.findViewById(ids.badgeId);
        menu.setImageDrawable(skin.getPlayIcon());
        assertEquals(48, menu.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theRepeatButtonShowsOffAllAndOneEachItsOwnPicture() {
        Context app = RuntimeEnvironment.getApplication();
        SkinHelper skin = new SkinHelper(app, PlayerProSettings.forContext(app));
        ImageButton repeat = new ImageButton(app);
        Set<String> pictures = new HashSet<>();
        // 0 off, 1 the current track, 2 all
        for (int mode = 0; mode < 3; mode++) {
            skin.setRepeatButtonImage(repeat, mode);
            // getCurrent resolves a state or level drawable to the picture actually shown.
            Drawable picture = repeat.getDrawable().getCurrent();
            Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            picture.setBounds(0, 0, 48, 48);
            // Drawing every mode into the same 48 by 48 bitmap lets pictures be compared by their
            // pixels, not by drawable identity.
            picture.draw(new Canvas(drawn));
            int[] pixels = new int[48 * 48];
            drawn.getPixels(pixels, 0, 48, 0, 0, 48, 48);
            pictures.add(Arrays.toString(pixels));
        }
        // Equal pixel strings collapse in the set, so three entries mean three distinct pictures.
        assertEquals(3, pictures.size());
    }
}
