/*
 * Covers the timetable screen, course editing, sharing the table by QR code, and one date wheel on
 * its own. withCourse builds the common start, a new account with a course in Monday's first
 * period; the tests then edit period times and cells, or log out and copy the table as a second
 * user by feeding a scan result into CaptureFragment. The last test drives PopupDateIos's wheels
 * directly, with no Phone.
 */
package com.eldero.luolong;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldero.luolong.activities.ClassTableActivity;
import com.eldero.luolong.activities.TableAddActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.views.wheel.PopupDateIos;
import com.eldero.luolong.views.wheel.WheelView;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The class timetable: ten periods, their times, the course cells, its QR code and copying another's; the day and time wheel. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /** From home: the timetable with a course in Monday's first period. */
    private static Phone withCourse(String mobile) {
        Phone phone = EntryTest.signUp(mobile, "secret1").tap("main_table");
        assertEquals(ClassTableActivity.class, phone.top().getClass());
        // table_week1 index 2 is the cell used for Monday's first period throughout this class.
        phone.tap("table_week1", 2);
        assertEquals(TableAddActivity.class, phone.top().getClass());
        assertEquals("添加课程", phone.text("titlebar_text"));
        return phone.type("table_name", "数学").type("table_address", "A101").type("table_teacher", "王老师").tap("titlebar_right");
    }

    @Test
    public void periodTimeIsSetAndACourseAddedViewedEditedAndDeleted() {
        Phone phone = withCourse(EntryTest.newMobile());
        // Thirteen items for ten periods, so the list carries rows besides the periods.
        assertEquals(13, ((RecyclerView) phone.view("table_recycler")).getAdapter().getItemCount());
        assertEquals("数学", phone.text("table_week1", 2));
        assertTrue(phone.view("table_week1", 2).isSelected());

        // Confirming the wheels untouched is refused because the start is not before the end;
        // choosing wheel item 8 then gives 00:00-01:00.
        phone.tap("table_time", 2).tap("hm_yes");
        assertEquals("开始时间要早于结束时间", Phone.toast());
        phone.tap("wheel_item", 8).tap("hm_yes");
        assertEquals("00:00-01:00", phone.text("table_time", 2));

        phone.tap("table_week1", 2);
        assertEquals("课程详情", phone.text("titlebar_text"));
        assertEquals("A101", phone.text("table_address"));
        // table_submit on the detail page switches it to editing; saving renames the cell.
        phone.tap("table_submit").type("table_name", "语文").tap("titlebar_right");
        assertEquals("语文", phone.text("table_week1", 2));
        // Deleting after confirmation empties and deselects the cell; tapping a table_week3 cell
        // stays on the timetable.
        phone.tap("table_week1", 2).tap("titlebar_right").tap("logout_yes");
        assertEquals("", phone.text("table_week1", 2));
        assertFalse(phone.view("table_week1", 2).isSelected());
        phone.tap("table_week3");
        assertEquals(ClassTableActivity.class, phone.top().getClass());
    }

    @Test
    public void tableIsSharedByItsCodeAndCopiedByAnotherUserAfterAsking() {
        // titlebar_right shows the table's QR code; back hides it without leaving the timetable.
        Phone phone = withCourse(EntryTest.newMobile()).tap("titlebar_right");
        assertTrue(phone.shown("table_er"));
        phone.back();
        assertFalse(phone.shown("table_er"));
        // The owner's id is read before log-out, because the scan text is built from it.
        String owner = SharedpUtil.getString(KeyBean.user_id, "");
        phone.back().tap("main_setting").tap("set_logout").tap("set_logouty");

        phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_newfriends").tap("search_sao");
        // Feeding luolong:2:<owner id> to the scanner opens the timetable asking whether to copy
        // it.
        CaptureFragment.scan("luolong:2:" + owner);
        phone.settle();
        assertEquals(ClassTableActivity.class, phone.top().getClass());
        assertTrue(phone.text("logout_des").startsWith("是否复制"));
        // Declining, then opening and leaving a cell, does not bring the question back; scanning
        // again and confirming copies the course.
        phone.tap("logout_no").tap("table_week1", 2).back();
        assertFalse(phone.shown("logout_des"));
        phone.back().tap("main_newfriends").tap("search_sao");
        CaptureFragment.scan("luolong:2:" + owner);
        phone.settle().tap("logout_yes");
        assertEquals("复制成功", Phone.toast());
        assertEquals("数学", phone.text("table_week1", 2));
    }

    @Test
    public void dayWheelBackOnTodayShowsTheMinuteThatIsKept() {
        PopupDateIos picker = new PopupDateIos(RuntimeEnvironment.getApplication());
        WheelView day = (WheelView) picker.findViewById(R.id.ios_year);
        // Moving the day wheel away and back to item 0 must leave the minute wheel's child 2
        // showing the minute that getDate ends with; the message prints both.
        day.setCurrentItem(1);
        day.setCurrentItem(0);
        CharSequence shown = ((TextView) ((WheelView) picker.findViewById(R.id.ios_minute)).getChildAt(2)).getText();
        assertTrue(picker.getDate() + " shows " + shown, picker.getDate().endsWith(":" + shown));
    }
}
