/*
 * Holds one doctor consultation record as public string fields, and reports to list code which
 * view provider draws it and its state type. It implements Serializable, which its fields allow
 * since all are strings or a Class.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

import java.io.Serializable;

public class DoctorInfoBeen implements IBaseBean, Serializable{
    /**
     * Set by whoever builds the bean; getViewProviderClass returns it as is, so it is null until
     * assigned.
     */
    public Class<? extends IViewProvider> viewProvider;
    public String status;

    public String id;//咨询id
    public String clinic_id;
    public String clinic_name;
    public String create_date;
    public String doctorId;

    public String doctorImg;//医生头像
    public String doctorName;//医生名字
    public String doctorTitle;//医生职称
    public String hymClinicName;
    public String hospitalName;//所属医院
    public String hospitalLevel;//级别
    public String goodAt;
    public String purchaseNum;
    public String frequency;//上下班时间
    public String description;
    public String prvider;
    public String question_info;
    public String ubabyClinicName;
    public String question_nature;
	public String content;
	public String timestamp;
    public String questionType;
    public String questionName;
    public String priceInfo;
    public String prompt;
    public String match_id;
    public String is_complete;




    /**
     * Always 0, whatever the status field holds.
     */
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return viewProvider;
    }
}
