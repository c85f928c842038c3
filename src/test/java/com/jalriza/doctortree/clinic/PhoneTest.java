/*
 * Robolectric tests for the phone consultation screens: the consultation list with its status
 * filter, the detail screen with its image grid, and the image pager for remote and local files.
 * openList signs in doctor 1 and waits until the seeded patient 王芳 appears, so each list test
 * starts from loaded rows. Taps then use nextStarted to fetch the intent the app started, and open
 * the next activity with it.
 */
package com.jalriza.doctortree.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.ImagePagerActivity;
import com.jalriza.doctortree.view.PhonePatientDetailsActivity;
import com.jalriza.doctortree.view.PhonePatientListActivity;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PhoneTest extends ClinicBase {

	private ListView openList() {
		signIn("1");
		PhonePatientListActivity a = open(PhonePatientListActivity.class);
		ListView lv = list(a, R.id.ptrlv);
		waitFor(() -> rows(lv).contains("王芳"));
		return lv;
	}

	@Test
	public void consultationsAreListedAndTheRedDotIsCleared() {
		// A nonzero count is seeded so the later check proves the list reset it to 0.
		SharedPreferencesHelper.getInstance(app).put("unpdate_home_tel_red_data", 1);
		ListView lv = openList();
		assertTrue(rows(lv), rows(lv).contains("[王芳][女][30岁][待通话][2026-12-20 10:00]"));
		assertTrue(rows(lv), rows(lv).contains("[赵强][男][52岁][已完成][2026-12-02 15:00]"));
		assertEquals(0, pref("unpdate_home_tel_red_data", -1));
		// dyMsgs entry 4 must be marked read once the list has been opened.
		assertTrue(server.byId("dyMsgs", "4").getBooleanValue("read"));
	}

	@Test
	public void theFilterShowsOneState() throws Exception {
		ListView lv = openList();
		PhonePatientListActivity a = (PhonePatientListActivity) lv.getContext();
		((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		pickStatus(a, "已完成");
		// Waiting for 王芳 to disappear ensures the filtered reload has arrived before 赵强 is
		// checked.
		waitFor(() -> !rows(lv).contains("王芳"));
		assertTrue(rows(lv), rows(lv).contains("赵强"));
	}

	@Test
	public void aWaitingCallOpensItsDetailAndImages() {
		tapRow(openList(), "王芳");
		Intent detail = nextStarted();
		// The consultation and patient ids are joined so one assertion checks both.
		assertEquals("401|101", detail.getStringExtra("tid") + "|" + detail.getStringExtra("pid"));
		PhonePatientDetailsActivity d = open(PhonePatientDetailsActivity.class, detail);
		String shown = texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[王芳][女][30]") && shown.contains("[血压控制不理想，想咨询用药]")
				&& shown.contains("[60]") && shown.contains("[15分钟]") && shown.contains("[待通话]"));
		GridView grid = (GridView) d.findViewById(R.id.gvImgs);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second image (position 1) should open the pager at index 1, which the
		// indicator shows as 2/2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent pager = nextStarted();
		assertEquals(Arrays.asList("img/tel401_1.jpg", "img/tel401_2.jpg"), pager.getSerializableExtra("image_urls"));
		ImagePagerActivity p = open(ImagePagerActivity.class, pager);
		assertEquals(1, ((ViewPager) p.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", ((TextView) p.findViewById(R.id.indicator)).getText().toString());
	}

	@Test
	public void thePagerShowsLocalFiles() throws Exception {
		// A real 4x4 PNG is written to the cache dir, so the pager's local mode has a file to
		// decode.
		File f = new File(app.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImagePagerActivity p = open(ImagePagerActivity.class, new Intent(app, ImagePagerActivity.class)
				.putExtra("image_urls", new ArrayList<String>(Arrays.asList(f.getPath()))).putExtra("isLocal", true));
		assertEquals("1/1", ((TextView) p.findViewById(R.id.indicator)).getText().toString());
		// A non-null drawable shows the local file was loaded into the page's image view.
		ImageView image = (ImageView) ((ViewPager) p.findViewById(R.id.pager)).findViewById(R.id.image);
		assertNotNull(image.getDrawable());
		// Tapping the image closes the pager.
		image.performClick();
		assertTrue(p.isFinishing());
	}
}
