package com.mitevan.lib_login.model.netdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitevan.lib_basic.gson.GsonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginResponseModelTest {

    @Test
    public void parsesTheLoginReplyThatLoginModelSaves() {
        String json = "{\"response_code\":1,\"response_msg\":\"ok\","
                + "\"user\":{\"user_id\":\"42\",\"user_token\":\"tk\",\"sno\":100042,\"mobile_num\":\"13800000000\","
                + "\"password_token\":\"pt\",\"enable_interview\":true},"
                + "\"exam_info\":{\"exam_id\":3,\"name\":\"国考\",\"code\":\"GJ\",\"is_interview\":false,\"date\":\"2027-11-28\"}}";

        LoginResponseModel lrm = GsonManager.getModel(json, LoginResponseModel.class);

        assertEquals(1, lrm.getResponse_code());
        UserInfoModel uim = lrm.getUser();
        assertEquals("42", uim.getUser_id());
        assertEquals(100042L, uim.getSno());
        assertEquals("pt", uim.getPasswordToken());
        assertTrue(uim.isEnable_interview());
        assertFalse(uim.isPasswordChanged());
        UserExamInfoModel uem = lrm.getExam_info();
        assertEquals(3, uem.getExam_id());
        assertEquals("GJ", uem.getCode());
        assertFalse(uem.is_interview());
        // executeSave caches the user as JSON and reads it back the same way
        UserInfoModel back = GsonManager.getModel(GsonManager.modelToString(uim), UserInfoModel.class);
        assertEquals("pt", back.getPasswordToken());
    }
}
