/*
 * Holds seventeen string values for one feedback record, either all set at once through the full
 * constructor or one at a time through setters, and read back through matching getters. The class
 * does no checking or conversion, so every value comes back exactly as it was stored, null
 * included.
 */
package com.obdarel.usercard.feedback;

/**
 * A mutable holder with no equals, hashCode or toString of its own, so two instances with the same
 * values are still unequal.
 */
public class FeedbackXMLContent {
    /**
     * Every field is a plain String with no default, so any value not set stays null.
     */
    private String imei;    
    private String com_ref;     
    private String hwts;    
    private String swts;    
    private String type;
        private String date;
        private String phone_nb;
        private String problem_des;
        private String email;
        private String feedback_type;
        private String model;
        private String crash_type;
        private String charge_period;
        private String simcard_num;
        private String pts;
        private String pth;
        private String app_version;

    /**
     * Leaves all seventeen fields null; callers are expected to fill them through the setters.
     */
    public FeedbackXMLContent() {
    }

         /**
          * Arguments are matched by position, and all of them are Strings, so a call that swaps
          * two arguments, such as phone_nb and email, still compiles and stores each value in the
          * wrong field.
          */
         public FeedbackXMLContent(String imei, String com_ref, String hwts, String swts, String type, String date,
                String phone_nb, String problem_des, String email,String feedback_type,String model ,String crash_type ,String charge_period,
                String simcard_num, String pts, String pth, String app_version) {

        // Only calls Object's constructor; it does nothing beyond what Java would do anyway.
        super();
        this.imei = imei;   
        this.com_ref = com_ref;     
        this.hwts = hwts;   
        this.swts = swts;   
        this.type = type;
                this.date = date;
                this.phone_nb = phone_nb;
                this.problem_des = problem_des;
                this.email = email;
                this.feedback_type = feedback_type;
                this.model = model;
                this.crash_type = crash_type;
                this.charge_period = charge_period;
                this.simcard_num = simcard_num;
                this.pts=pts;
                this.pth=pth;
                this.app_version = app_version;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCom_ref() {
        return com_ref;
    }

    public void setCom_ref(String com_ref) {
        this.com_ref = com_ref;
    }

    public String getHwts() {
        return hwts;
    }

    public void setHwts(String hwts) {
        this.hwts = hwts;
    }

    public String getSwts() {
        return swts;
    }

    public void setSwts(String swts) {
        this.swts = swts;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhone_nb() {
        return phone_nb;
    }

    public void setPhone_nb(String phone_nb) {
        this.phone_nb = phone_nb;
    }

    public String getProblem_des() {
        return problem_des;
    }

    public void setProblem_des(String problem_des) {
        this.problem_des = problem_des;
    }

    /**
     * The setter comes before its getter here, unlike the other pairs, but the two behave like
     * every other accessor pair.
     */
    public void setEmail(String email) {
        this.email = email;
    }
        
    public String getEmail() {
        return email;
    }

    
    public String getFeedback_type() {
        return feedback_type;
    }

    public void setFeedback_type(String feedback_type) {
        this.feedback_type = feedback_type;
    }

    public String getModel(){
        return model;
    }
    public void setModel(String model){
        this.model = model;
    }

    public String getCrash_type() {
        return crash_type;
    }

    /**
     * The pts, pth and app_version getters are grouped here, away from their setters near the end
     * of the class.
     */
    public String getPts() {
        return pts;
    }
    public String getPth() {
        return pth;
    }
    public String getApp_version() {
        return app_version;
    }
    public void setCrash_type(String crash_type) {
        this.crash_type = crash_type;
    }

    public String getCharge_period() {
        return charge_period;
    }

    public void setCharge_period(String charge_period) {
        this.charge_period = charge_period;
    }

    public String getSimcard_num() {
        return simcard_num;
    }

    public void setSimcard_num(String simcard_num) {
        this.simcard_num = simcard_num;
    }


    /**
     * Stores the value as given, with no trimming or format check, like every other setter.
     */
    public void setPts(String pts){
        this.pts=pts;
    }

    public void setPth(String pth) {
        this.pth=pth;
    }
    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
