/*
 * Creates two hand-made skins, opens the skin manager fragment in a bare activity, and drives it
 * by clicks: applying a skin, entering edit mode, then selecting and deleting one. RecyclerView
 * items only exist after measure and layout, so the grid is laid out again after edit mode changes
 * the rows. The shared SkinManager is checked after each step for the current skin, the remaining
 * hand-made skins and the deleted file.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import emoji.input.freekeyboard.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9: the installed-skin manager lists the user's skins, applies one and deletes another. */
@RunWith(RobolectricTestRunner.class)
public class InstalledSkinsTest {

    /**
     * Makes a skin from a dark grey 60x40 bitmap with the given key text colour and saves it as a
     * hand-made record. The text colour later tells which skin is current.
     */
    static SkinPackageHandMakeRecord handMade(SkinManager skins, int textColor) {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        SkinPackage skin = skins.withSkinColor(skins.createSkinFromBitmap(picture), textColor, 0);
        return skins.applyHandMakeSkinRecord(null, skin);
    }

    @Test
    public void listsAppliesAndDeletesInstalledSkins() {
        SkinManager skins = SkinManager.getInstance();
        SkinPackageHandMakeRecord red = handMade(skins, Color.RED);
        SkinPackageHandMakeRecord green = handMade(skins, Color.GREEN);
        skins.applyHandMakeSkin(red);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SkinManagerFragment manager = SkinManagerFragment.newInstance(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manager).commitNow();
        // Reports the panel as expanded before the grid is read.
        manager.onPanelStateChanged(null, PanelState.COLLAPSED, PanelState.EXPANDED);
        RecyclerView grid = manager.getView().findViewById(R.id.t9);
        grid.measure(0, 0);
        // A tall layout gives every item a view holder, so findViewHolderForAdapterPosition finds
        // positions 0 and 1.
        grid.layout(0, 0, 720, 4000);
        int builtIn = skins.getBuiltInSkins().size();
        // Both hand-made skins plus every built-in skin.
        assertEquals(2 + builtIn, grid.getAdapter().getItemCount());

        // tapping the green skin applies it
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, skins.getCurrentSkin().keyboardKeyTextColor);
        assertTrue(skins.isCurrentHandMadeSkin(green));

        // edit mode: the skin in use can't be selected; the red one is, and is deleted after the confirmation
        manager.getView().findViewById(R.id.t1).performClick();
        grid.layout(0, 0, 720, 4000);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mk).performClick();
        // With the current skin (green) selected, the delete button stays disabled.
        assertFalse(manager.getView().findViewById(R.id.t7).isEnabled());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mk).performClick();
        assertTrue(manager.getView().findViewById(R.id.t7).isEnabled());
        manager.getView().findViewById(R.id.t7).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, skins.getHandMakeSkins().size());
        assertEquals(green.getId(), skins.getHandMakeSkins().get(0).getId());
        // Deletion also removes the skin's file, not just its record.
        assertFalse(new File(red.getLocalPath()).exists());
        // The list shrinks to the one remaining hand-made skin plus the built-ins.
        assertEquals(1 + builtIn, grid.getAdapter().getItemCount());
    }
}
