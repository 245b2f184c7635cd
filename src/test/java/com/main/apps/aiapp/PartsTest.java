/*
 * Calls SDK and app parts directly instead of through navigation. It covers the consent screen and
 * its callback, the info screen built from odds groups, and IgnitionDownloadManager falling back
 * to a second path on failure or timeout. It also covers ImageHelper with a missing image, custom
 * views that size one side from the other, text views that capitalise, and the odd and date
 * helpers in AppUtils. Each check feeds chosen input and compares the result with a fixed value.
 */
package com.main.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.aiapp.ui.ConsentFragment;
import com.main.apps.aiapp.ui.InfoFragment;
import com.main.apps.sdk.helpers.AdsConsentWrapper;
import com.main.apps.sdk.helpers.AppUtils;
import com.main.apps.sdk.helpers.IgnitionDownloadManager;
import com.main.apps.sdk.helpers.ImageHelper;
import com.main.apps.sdk.singleton.GlobalSingleton;
import com.main.apps.sdk.ui.CapitalizedTextView;
import com.main.apps.sdk.ui.FCapitalizedTextView;
import com.main.apps.sdk.ui.ResizableImageViewH;
import com.main.apps.sdk.ui.SquareImageViewH;
import com.main.apps.sdk.ui.SquareImageViewW;
import com.main.apps.sdk.ui.SquareRelativeLayoutH;
import com.main.apps.sdk.ui.SquareRelativeLayoutW;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Parts no screen reaches yet — consent screen, odds info, download fallback, image helper, custom views, odd and date formatting. */
public class PartsTest extends AppTest {
    @Test
    public void consentScreenStoresChoiceAndConsentOnce() {
        // A one-element array lets the callback lambda count how often it runs.
        int[] saved = {0};
        AdsConsentWrapper.initAdsConsent(activity, "test", () -> saved[0]++);
        View consent = screen(ConsentFragment.class);
        click(consent, R.id.parent_ads_no);
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));
        // Choosing one option clears the mark of the other, so only the current choice shows a
        // drawable.
        assertNull(((ImageView) consent.findViewById(R.id.img_ads_yes)).getDrawable());
        click(consent, R.id.parent_ads_yes);
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", activity));
        assertNull(((ImageView) consent.findViewById(R.id.img_ads_no)).getDrawable());
        // Choosing an option stores "npa" but does not run the callback; only continue does.
        assertEquals(0, saved[0]);

        click(consent, R.id.bt_continue);
        assertEquals(1, saved[0]);
        assertNull(fragment(ConsentFragment.class));
        // With consent already stored, a second call runs the callback after idle without showing
        // the screen again.
        AdsConsentWrapper.initAdsConsent(activity, "test", () -> saved[0]++);
        idle();
        assertEquals(2, saved[0]);
        assertNull(fragment(ConsentFragment.class));
    }

    @Test
    public void infoScreenListsOddsByGroupFromNomenclator() {
        activity.addFragmentWithTag(new InfoFragment(), "F_INFO");
        assertEquals("*Double chance\n1X\nHome team wins or draw\n*GG / NGG\nGG\nBoth teams score\n*Over / Under\n+2.5\n"
                        + "Over 2.5 Goals (3 or more goals scored)\n-2.5\nUnder 2.5 Goals (2 or less goals scored)\n",
                texts(screen(InfoFragment.class).findViewById(R.id.parent_content)));
    }

    @Test
    public void downloadFallsBackToSecondPathAndImageHelperAnswers() {
        String base = "https://www.sportapp.example/clients/main/apps/ai1/";
        List<IgnitionDownloadManager.Response> got = new ArrayList<>();
        // The first path answers, so tryCount is 0. In the next call the first path fails, so the
        // reply comes from the second path with tryCount 1.
        new IgnitionDownloadManager().downloadFromPaths(new String[]{base + "appApi.php?fn=getSettings&user_id=a", base + "none.php"}, activity, got::add);
        waitFor(() -> got.size() == 1);
        new IgnitionDownloadManager().downloadFromPaths(new String[]{base + "missing.php", base + "appApi.php?fn=getSettings&user_id=b"}, activity, got::add);
        waitFor(() -> got.size() == 2);
        assertEquals(0, got.get(0).tryCount);
        assertEquals(1, got.get(1).tryCount);
        assertEquals("{\"settings\":null}", got.get(1).body);

        got.clear(); // the first path fails only after the 5 s timeout has started the fallback
        new IgnitionDownloadManager().downloadFromPaths(new String[]{base + "late.php", base + "appApi.php?fn=getSettings&user_id=c"}, activity, got::add);
        // Advancing the main looper by 5 seconds fires the timeout, which starts the request to
        // the second path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> got.size() == 1 && requests("late.php").size() == 1);
        settle();
        // After settling there is still only one response and one request for user_id=c, so the
        // late first answer neither adds a callback nor starts another fallback.
        assertEquals(1, got.size());
        assertEquals(1, requests("user_id=c").size());

        // The test instance is a sentinel, so the wait can tell a callback that delivered null
        // from one that has not run yet.
        Object[] bitmap = {this};
        new ImageHelper(activity).getImageRawAsync("no_such_image", b -> bitmap[0] = b);
        waitFor(() -> bitmap[0] != this);
        assertNull(bitmap[0]);
    }

    private static View measured(View v, int w, int h) {
        // EXACTLY specs fix both sides, leaving each view's own onMeasure to decide which side it
        // copies.
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        return v;
    }

    @Test
    public void customViewsMeasureAndCapitaliseAsNamedAndOddsAndDatesFormat() {
        // Given 200 × 80, the H views take width 80 from the height, and the W views take height
        // 200 from the width.
        assertEquals(80, measured(new SquareImageViewH(activity), 200, 80).getMeasuredWidth());
        assertEquals(200, measured(new SquareImageViewW(activity), 200, 80).getMeasuredHeight());
        assertEquals(80, measured(new SquareRelativeLayoutH(activity), 200, 80).getMeasuredWidth());
        assertEquals(200, measured(new SquareRelativeLayoutW(activity), 200, 80).getMeasuredHeight());
        ResizableImageViewH resizable = new ResizableImageViewH(activity, null);
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(100);
        wide.setIntrinsicHeight(50);
        resizable.setImageDrawable(wide);
        // The drawable is 100 × 50, a 2:1 ratio, so a height of 200 gives a width of 400.
        assertEquals(400, measured(resizable, 1000, 200).getMeasuredWidth());

        TextView caps = new CapitalizedTextView(activity);
        caps.setText("over 2.5");
        assertEquals("OVER 2.5", caps.getText().toString());
        caps.setText(null);
        assertEquals("", caps.getText().toString());
        TextView first = new FCapitalizedTextView(activity);
        first.setText("both teams score");
        assertEquals("Both teams score", first.getText().toString());

        // These four cases match three significant digits: 1.5 becomes "1.50", 2.4567 becomes
        // "2.46", 12.5 stays "12.5", and 123.45 becomes "123".
        assertEquals("1.50", AppUtils.formatOdd("1.5"));
        assertEquals("2.46", AppUtils.formatOdd("2.4567"));
        assertEquals("12.5", AppUtils.formatOdd("12.5"));
        assertEquals("123", AppUtils.formatOdd("123.45"));
        assertEquals(LocalDate.now().toString(), AppUtils.getTodayStringDateFormatTip());
        // Input that does not match the given pattern gives null instead of throwing.
        assertNull(AppUtils.convertDateString("2026/01/31", "yyyy-MM-dd", "dd-MM-yyyy"));
        // The two-argument form and the explicit "dd.MM.yyyy HH:mm" form must give the same
        // timestamp for the same date and time.
        assertEquals(AppUtils.getTSFromDateString("2026-01-31", "12:30"), AppUtils.getTSFromDateString("31.01.2026", "12:30", "dd.MM.yyyy HH:mm"));
    }
}
