/*
 * Holds a set of per-account counters and string flags, plus a nested group of four service
 * strings, as a plain mutable bean with a getter and setter for every field. Nothing here
 * validates, derives or interprets values. Each accessor just reads or writes its own field, so
 * every int starts at 0 and every reference starts at null until a setter runs.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

public class AuthBean {
    /**
     * Stored on its own, because no setter sums waitApprovalCount and waitCalimCount into it. The
     * three counts can therefore disagree: for example 2 and 3 in the other two, with this one
     * still 0.
     */
    private int waitApprovalAndCalimCount;
    /**
     * Flags are kept as raw strings, and this class gives no meaning to any particular value and
     * compares nothing.
     */
    private String processFlag;
    private String processWaitClaimFlag;
    /**
     * Null until setServices is called, so callers reading taxi, plane, train or hotel through it
     * must handle a missing group.
     */
    private ServicesBean services;
    private String corpId;
    /**
     * Set independently of waitApprovalAndCalimCount; changing one never updates the other.
     */
    private int waitApprovalCount;
    private int waitCalimCount;
    private String cutImageFlag;
    private String travelApplyAuth;
    private String createReimbAuth;
    private String closeAccount;
    private String closeAccountMsg;

    public int getWaitApprovalAndCalimCount() {
        return waitApprovalAndCalimCount;
    }

    public void setWaitApprovalAndCalimCount(int waitApprovalAndCalimCount) {
        this.waitApprovalAndCalimCount = waitApprovalAndCalimCount;
    }

    public int getWaitApprovalCount() {
        return waitApprovalCount;
    }

    public void setWaitApprovalCount(int waitApprovalCount) {
        this.waitApprovalCount = waitApprovalCount;
    }

    public int getWaitCalimCount() {
        return waitCalimCount;
    }

    public void setWaitCalimCount(int waitCalimCount) {
        this.waitCalimCount = waitCalimCount;
    }

    public String getProcessWaitClaimFlag() {
        return processWaitClaimFlag;
    }

    public void setProcessWaitClaimFlag(String processWaitClaimFlag) {
        this.processWaitClaimFlag = processWaitClaimFlag;
    }

    public String getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public String getCutImageFlag() {
        return cutImageFlag;
    }

    public void setCutImageFlag(String cutImageFlag) {
        this.cutImageFlag = cutImageFlag;
    }

    public ServicesBean getServices() {
        return services;
    }

    public void setServices(ServicesBean services) {
        this.services = services;
    }

    public String getCreateReimbAuth() {
        return createReimbAuth;
    }

    public void setCreateReimbAuth(String createReimbAuth) {
        this.createReimbAuth = createReimbAuth;
    }

    public String getTravelApplyAuth() {
        return travelApplyAuth;
    }

    public void setTravelApplyAuth(String travelApplyAuth) {
        this.travelApplyAuth = travelApplyAuth;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCloseAccount() {
        return closeAccount;
    }

    public void setCloseAccount(String closeAccount) {
        this.closeAccount = closeAccount;
    }

    public String getCloseAccountMsg() {
        return closeAccountMsg;
    }

    public void setCloseAccountMsg(String closeAccountMsg) {
        this.closeAccountMsg = closeAccountMsg;
    }

    /**
     * Static nested class, so it can be created without an AuthBean instance. Each of its four
     * fields is an independent string with no default beyond null.
     */
    public static class ServicesBean {
        private String taxi;
        private String plane;
        private String train;
        private String hotel;

        public String getTaxi() {
            return taxi;
        }

        public void setTaxi(String taxi) {
            this.taxi = taxi;
        }

        public String getPlane() {
            return plane;
        }

        public void setPlane(String plane) {
            this.plane = plane;
        }

        public String getTrain() {
            return train;
        }

        public void setTrain(String train) {
            this.train = train;
        }

        public String getHotel() {
            return hotel;
        }

        public void setHotel(String hotel) {
            this.hotel = hotel;
        }
    }
}
