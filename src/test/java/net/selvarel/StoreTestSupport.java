/*
 * Helpers shared by the store tests. startServer stores the backend in a static field that
 * fromServer reads to tell catalogue records apart, so it has to run before either is used. show
 * hosts a fragment in a fresh FragmentActivity. keyboardShown and openSkinPicker reach the
 * keyboard through the KeyboardSwitcher singleton. row lays a RecyclerView out at a fixed size and
 * finds rows by position or by record id. waitUntil and waitForRowView poll through
 * ImeTestSupport.waitFor and fail with "timed out".
 */
package net.selvarel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import server.ImeBackend;

/** Test helper for the stores: hosts a store screen, lays out its lists, waits for background work. */
final class StoreTestSupport {
    /**
     * Set by startServer and read by fromServer for its address, so it is null until a test class
     * has called startServer.
     */
    static ImeBackend backend;

    /** Starts the server stand-in (once per JVM); call before the application is created (@BeforeClass). */
    static void startServer() throws IOException {
        backend = ImeBackend.startOnFreePort();
    }

    /** True once the record comes from the server's catalogue (not from the app's built-in seeds). */
    static boolean fromServer(SkinPackageRecordBase<?> record) {
        // String.valueOf turns a null URL into the text "null", so a record without one gives
        // false instead of throwing.
        return record != null && String.valueOf(record.getPackageInfoUrl()).startsWith(backend.address);
    }

    /** Runs the main looper until the condition holds (downloads and syncs run on their own threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // waitFor returns false when it gives up, and the assertion turns that into a failure.
        assertTrue("timed out", ImeTestSupport.waitFor(condition));
    }

    /** Shows the fragment in a new activity, as the app's screens host it. */
    static <F extends Fragment> F show(F fragment) {
        // A fragment without arguments gets an empty Bundle, so its code that reads getArguments
        // sees a bundle.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when it is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Shows the keyboard for a text field. Robolectric gives the IME's window no display, so an
     * activity's window stands in for it (the keyboard views then get window attach/detach).
     */
    static ImeTestSupport keyboardShown() {
        ImeTestSupport keyboard = new ImeTestSupport(false);
        // A view can have only one parent, so the input view is detached before the new activity
        // takes it as content.
        View input = KeyboardSwitcher.getInstance().getInputView();
        ((ViewGroup) input.getParent()).removeView(input);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(input);
        return keyboard;
    }

    /** Opens the keyboard's skin picker afresh (the switcher outlives a test's keyboard) and returns its list. */
    static RecyclerView openSkinPicker() {
        // Any open full-function fragment is removed first, so the toggle starts from no panel.
        // Idling lets the fragment transaction finish before vx is looked up.
        KeyboardSwitcher.getInstance().removeFullFunctionFragment();
        KeyboardSwitcher.getInstance().toggleMenuSkinFragment();
        ImeTestSupport.idle();
        return KeyboardSwitcher.getInstance().getInputView().findViewById(R.id.vx);
    }

    /** Lays the list out tall enough for every row to get a view. */
    static RecyclerView layout(RecyclerView list) {
        // Measured and laid out at a fixed 720 by 6000 on every call, so the rows reflect any
        // adapter changes since the last call.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** The row view at the adapter position. */
    static View row(RecyclerView list, int position) {
        // If the position has no holder after layout, the list scrolls to it and is laid out
        // again. The second lookup throws NullPointerException if the position still has no
        // holder.
        if (layout(list).findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
        }
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row view showing the package record with this id. */
    static View row(RecyclerView list, String id) {
        RecyclerAdapter<?> adapter = (RecyclerAdapter<?>) list.getAdapter();
        // Scans items in adapter order, and the first SkinPackageRecordBase with the id wins.
        // Items of other types, such as headers and footers, are skipped.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SkinPackageRecordBase && id.equals(((SkinPackageRecordBase<?>) item).getId())) {
                return row(list, i);
            }
        }
        // Fails the test when no item carries the id.
        throw new AssertionError("no row for " + id);
    }

    /** Waits until the row of the record shows the view. */
    static void waitForRowView(final RecyclerView list, final String id, final int viewId) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is looked up again on every poll, because the view holding the record
                // can change as the adapter updates.
                return row(list, id).findViewById(viewId).getVisibility() == View.VISIBLE;
            }
        });
    }
}
