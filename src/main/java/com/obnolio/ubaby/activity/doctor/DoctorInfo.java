package com.obnolio.ubaby.activity.doctor;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * One doctor, or one of the user's questions, as the doctor screens list it. It is Serializable
 * because it is passed whole as an Intent extra.
 */
public class DoctorInfo implements ViewStateProvider {
	public Class<? extends ItemProvider> viewProviderClass;

	public String questionId;//咨询id
	public String clinicId;
	public String clinicName;
	public String createDate;
	public String doctorId;
	public String doctorImg;//医生头像
	public String doctorName;//医生名字
	public String doctorTitle;//医生职称
	public String hymClinicName;
	public String ubabyClinicName;
	public String hospitalName;//所属医院
	public String hospitalLevel;//级别
	public String goodAt;
	public String purchaseNum;
	public String frequency;//上下班时间
	public String description;
	public String provider;
	public String questionNature;
	public String questionType;
	public String questionName;
	public String questionInfo;
	public String priceInfo;
	public String prompt;
	public String status;
	public String content;
	public String timestamp;
	public String matchId;
	public String isComplete;

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProviderClass;
	}
}
