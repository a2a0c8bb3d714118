package com.branetra.schoolyard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.activity.AttendanceRecordActivity;
import com.branetra.schoolyard.activity.GradeDetailsActivity;
import com.branetra.schoolyard.activity.GradeQueryActivity;
import com.branetra.schoolyard.activity.StudentActivity;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: grades and attendance. */
public class GradeTest extends AppTestCase {

	private static ListView list(Activity a, int id, int rows) {
		ListView l = a.findViewById(id);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return l;
	}

	/** The texts of the given views of a row, joined by spaces. */
	private static String row(ListView l, int i, int... ids) {
		View v = l.getAdapter().getView(i, null, l);
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Taps a row and builds the screen it starts. */
	private static <T extends Activity> T open(ListView l, int i, Activity from, Class<T> next) {
		l.performItemClick(null, i, i);
		return Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static final int[] SCORE = { R.id.tv_subject, R.id.tv_score, R.id.tv_class, R.id.tv_grade };

	@Test
	public void parentSeesExamsAndScoresOfOne() {
		login("13800000001", "123456", "1");
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.putBoolean(app, "138000000011", true); // the dot a grade push sets
		GradeQueryActivity exams = Robolectric.buildActivity(GradeQueryActivity.class).setup().get();
		assertFalse(SharedPreferencesUtil.getBoolean(app, "138000000011", true));
		assertEquals("三年级(1)班\t\t张小明", ((TextView) exams.findViewById(R.id.main_info_userId_tv)).getText().toString());
		ListView l = list(exams, R.id.gq_listview, 2);
		assertEquals("第一学期期中考试 2026-11-16", row(l, 0, R.id.gq_title, R.id.gq_time));
		assertEquals("第一学期第一次月考 2026-10-12", row(l, 1, R.id.gq_title, R.id.gq_time));
		ListView scores = list(open(l, 1, exams, GradeDetailsActivity.class), R.id.gd_listview, 3);
		assertEquals("语文 92 1 2", row(scores, 0, SCORE));
	}

	@Test
	public void teacherReachesStudentScoresThroughStudentList() {
		login("13900000001", "888888", "2");
		GradeQueryActivity exams = Robolectric.buildActivity(GradeQueryActivity.class).setup().get();
		StudentActivity students = open(list(exams, R.id.gq_listview, 2), 0, exams, StudentActivity.class);
		ListView l = list(students, R.id.student_listview, 6);
		assertEquals("李思思 S30102", row(l, 1, R.id.student_name, R.id.student_code));
		ListView scores = list(open(l, 1, students, GradeDetailsActivity.class), R.id.gd_listview, 3);
		assertEquals("语文 91 1 2", row(scores, 0, SCORE));
	}

	@Test
	public void parentSeesAttendanceLinesWithChildsName() {
		login("13800000001", "123456", "1");
		ListView l = list(Robolectric.buildActivity(AttendanceRecordActivity.class).setup().get(), R.id.aar_listview, 4);
		assertEquals("家长您好！您的孩子张小明已于2026-12-02 16:31:27成功刷卡", row(l, 0, R.id.arr_time));
	}

	/** A child with no exams and no card swipes: each screen shows its prompt instead of a list. */
	@Test
	public void childWithoutRecordsShowsPrompts() {
		login("13800000008", "123456", "1");
		for (Map.Entry<Class<? extends Activity>, String> screen : Map.<Class<? extends Activity>, String>of(GradeQueryActivity.class, "当前暂无成绩记录",
				AttendanceRecordActivity.class, "当前暂无考勤记录").entrySet()) {
			int shown = ShadowToast.shownToastCount();
			Robolectric.buildActivity(screen.getKey()).setup();
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			TextView prompt = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_prompt_msg);
			assertEquals(screen.getValue(), prompt.getText().toString());
		}
	}

	/** A wrong key: each screen closes its loading dialog and shows the server's message. */
	@Test
	public void failingRequestsCloseDialogAndShowMessage() {
		login("13800000001", "123456", "1").setKey("000000");
		for (Class<? extends Activity> screen : List.of(GradeQueryActivity.class, StudentActivity.class,
				GradeDetailsActivity.class, AttendanceRecordActivity.class)) {
			int shown = ShadowToast.shownToastCount();
			Robolectric.buildActivity(screen).setup();
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(screen.getSimpleName(), "登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertNoToastThreadLeft();
	}
}
