/*
 * Holds one product trial entry as plain string fields with getters and setters, and can nest
 * further entries of the same type through its product list. It joins the list framework through
 * ViewStateProvider. The state type comes from a public mutable field, and no view provider class
 * is given.
 */
package com.obnolio.ubaby.model.newshopmall;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.util.List;

/**
 * The fourteen private fields are reached only through their getter and setter pairs. stateType,
 * isLast, des and beanStatus are public and are read or written directly.
 */
public class ProductMyTryBean implements ViewStateProvider {
    private String applyDate;
    /**
     * Starts at 0, and no method here changes it, so any other value is written from outside.
     */
    public int isLast = 0;
    public String des;
    public int beanStatus;

    private String title;
    private String imagePath;

    private String applyNum;

    private String prodId;

    private String shippingCompany;
    private String shippingCode;

    private String topicId;

    private String expType;
    private String expLink;
    private String status;

    private String isReport;

    private String prodTitle;

    /**
     * Child entries of the same type. It stays null until setProdList is called, and the setter
     * stores the given list reference itself.
     */
    private List<ProductMyTryBean> prodList;

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getExpLink() {
        return expLink;
    }

    public void setExpLink(String expLink) {
        this.expLink = expLink;
    }

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShippingCompany() {
        return shippingCompany;
    }

    public void setShippingCompany(String shippingCompany) {
        this.shippingCompany = shippingCompany;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getShippingCode() {
        return shippingCode;
    }

    public void setShippingCode(String shippingCode) {
        this.shippingCode = shippingCode;
    }

    /**
     * Returns the stored reference, so changes made through it are seen by this bean.
     */
    public List<ProductMyTryBean> getProdList() {
        return prodList;
    }

    public void setProdList(List<ProductMyTryBean> prodList) {
        this.prodList = prodList;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getIsReport() {
        return isReport;
    }

    public void setIsReport(String isReport) {
        this.isReport = isReport;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getProdTitle() {
        return prodTitle;

    }

    public void setProdTitle(String prodTitle) {
        this.prodTitle = prodTitle;
    }

    /**
     * Backs getStateType. It defaults to 0 and is public, so callers set it directly since there
     * is no setter.
     */
    public int stateType=0;
    @Override
    public int getStateType(){
        return this.stateType;
    }
    /**
     * Returns null for every instance, so this bean supplies no ItemProvider class of its own.
     */
    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
          return null;
    }

}
