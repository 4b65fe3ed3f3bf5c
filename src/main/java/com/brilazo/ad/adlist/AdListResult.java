/*
 * Holds one parsed page response: a success flag, code and message, the page position, and the
 * list of ApkAdInfo rows. GetAdTask fills it in doInBackground and AdList reads it in
 * onPostExecute.
 */
package com.brilazo.ad.adlist;

import com.brilazo.ad.mode.ApkAdInfo;

import java.util.List;

public class AdListResult {
    boolean status;
    int code;
    String msg;
    int currPage;
    int totalPage;
    List<ApkAdInfo> data;
    /**
     * Spare untyped slots; the page parser in AdList leaves them null.
     */
    Object obj1;
    Object obj2;

    public int getCode() {
        return code;
    }

    public int getCurrPage() {
        return currPage;
    }

    public List<ApkAdInfo> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObj1() {
        return obj1;
    }

    public Object getObj2() {
        return obj2;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * A negative totalPage counts as unknown and is never the last page; otherwise the last page
     * is reached once currPage >= totalPage, e.g. page 3 of 3, or 0 of 0 when no data came back.
     */
    public boolean isLastPage(){
        if(totalPage<0){
            return false;
        }else {
            return currPage>=totalPage?true:false;
        }
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public void setData(List<ApkAdInfo> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj1(Object obj1) {
        this.obj1 = obj1;
    }

    public void setObj2(Object obj2) {
        this.obj2 = obj2;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
