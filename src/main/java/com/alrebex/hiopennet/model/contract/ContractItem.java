/*
 * A plain holder filled field by field through its setters and read through getters named for the
 * card being drawn. Several getters expose a field under another name, so the setter that fills a
 * card value is found by following its getter to the field. Every value is stored as a String
 * exactly as given, with no parsing or checks, and stays null until its setter is called.
 */
package com.alrebex.hiopennet.model.contract;

/**
 * One card of the contract screen (ContractDetailFragment / contract.ui.ContractAdapter): the card type,
 * whether its data has arrived, and the contract fields the fragment copies onto it. The adapter reads
 * them under card-facing names (hotline = additional content, billing month = bill day, ...).
 */
public class ContractItem {

    /**
     * Chooses which card layout the adapter uses for this item. It is read back through getType.
     */
    private int viewType;
    /**
     * Read back by isReady. It is false for a new item until setDataLoaded(true) is called, and
     * none of the other setters change it.
     */
    private boolean dataLoaded;
    /**
     * Every contract field is a String, so numbers, flags and times arrive as text. A null means
     * that setter was never called.
     */
    private String contract, modemStatus, ipAddress, numberOfConnectedDevices, wifiName, wifiStatus, modemSupportsDevicesConnected, supportWifi, modemFirstMessage, modemSecondMessage, trafficString, trafficTime, trafficId, localType, tvOnly, payTV, uploadContract, downloadContract, channelsSD, channelsHD, additionalContent, paid, hasBilling, billingMessage, billDay, total, newBillingId, logTypeName, time, logTime, logStatusName, hasRating, logId, logStatusId, completed, dotColor, reportMessage, employee, employeeAvatar, employeeGroupName, employeePhone;

    public int getType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public boolean isReady() { return dataLoaded; }
    public void setDataLoaded(boolean dataLoaded) { this.dataLoaded = dataLoaded; }

    public String getHotline() { return additionalContent; }
    /**
     * The modem card's title and detail come from the traffic time and traffic string fields, so
     * setTrafficTime and setTrafficString fill them.
     */
    public String getModemTitle() { return trafficTime; }
    public String getModemDetail() { return trafficString; }
    /**
     * Billing status reads hasBilling and paid status reads paid. Both are whatever text was
     * stored, not booleans.
     */
    public String getBillingStatus() { return hasBilling; }
    public String getPaidStatus() { return paid; }
    public String getPaidText() { return billingMessage; }
    public String getBillingMonth() { return billDay; }
    public String getBillingContent() { return billingMessage; }
    /**
     * The maintenance title, status and time come from the log type name, log status name and log
     * time.
     */
    public String getMaintenanceTitle() { return logTypeName; }
    public String getMaintenanceStatus() { return logStatusName; }
    public String getMaintenanceTime() { return logTime; }
    public String getMaintenanceType() { return completed; }
    public String getSentTime() { return reportMessage; }
    public String getEmployeeId() { return employee; }
    public String getEmployeeName() { return employee; }
    public String getEmployeePhone() { return employeePhone; }
    /**
     * The avatar URL and phone come straight from employeeAvatar and employeePhone.
     */
    public String getEmployeeAvatarUrl() { return employeeAvatar; }
    /**
     * The cancel time is read from the generic time field set by setTime.
     */
    public String getCancelTime() { return time; }
    /**
     * The status colour is the dotColor text as given; any conversion into a colour is left to the
     * reader.
     */
    public String getStatusColor() { return dotColor; }
    /**
     * The maintenance id is the logId string set by setLogId.
     */
    public String getMaintenanceId() { return logId; }

    /**
     * The setters below only store their argument and change nothing else. They can be called in
     * any order, and repeated calls overwrite.
     */
    public void setContract(String contract) { this.contract = contract; }
    public void setModemStatus(String modemStatus) { this.modemStatus = modemStatus; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public void setNumberOfConnectedDevices(String numberOfConnectedDevices) { this.numberOfConnectedDevices = numberOfConnectedDevices; }
    public void setWifiName(String wifiName) { this.wifiName = wifiName; }
    public void setWifiStatus(String wifiStatus) { this.wifiStatus = wifiStatus; }
    public void setModemSupportsDevicesConnected(String modemSupportsDevicesConnected) { this.modemSupportsDevicesConnected = modemSupportsDevicesConnected; }
    public void setSupportWifi(String supportWifi) { this.supportWifi = supportWifi; }
    public void setModemFirstMessage(String modemFirstMessage) { this.modemFirstMessage = modemFirstMessage; }
    public void setModemSecondMessage(String modemSecondMessage) { this.modemSecondMessage = modemSecondMessage; }
    public void setTrafficString(String trafficString) { this.trafficString = trafficString; }
    public void setTrafficTime(String trafficTime) { this.trafficTime = trafficTime; }
    public void setTrafficId(String trafficId) { this.trafficId = trafficId; }
    public void setLocalType(String localType) { this.localType = localType; }
    public void setTvOnly(String tvOnly) { this.tvOnly = tvOnly; }
    public void setPayTV(String payTV) { this.payTV = payTV; }
    public void setUploadContract(String uploadContract) { this.uploadContract = uploadContract; }
    public void setDownloadContract(String downloadContract) { this.downloadContract = downloadContract; }
    public void setChannelsSD(String channelsSD) { this.channelsSD = channelsSD; }
    public void setChannelsHD(String channelsHD) { this.channelsHD = channelsHD; }
    public void setAdditionalContent(String additionalContent) { this.additionalContent = additionalContent; }
    public void setPaid(String paid) { this.paid = paid; }
    public void setHasBilling(String hasBilling) { this.hasBilling = hasBilling; }
    public void setBillingMessage(String billingMessage) { this.billingMessage = billingMessage; }
    public void setBillDay(String billDay) { this.billDay = billDay; }
    public void setTotal(String total) { this.total = total; }
    public void setNewBillingId(String newBillingId) { this.newBillingId = newBillingId; }
    public void setLogTypeName(String logTypeName) { this.logTypeName = logTypeName; }
    public void setTime(String time) { this.time = time; }
    public void setLogTime(String logTime) { this.logTime = logTime; }
    public void setLogStatusName(String logStatusName) { this.logStatusName = logStatusName; }
    public void setHasRating(String hasRating) { this.hasRating = hasRating; }
    public void setLogId(String logId) { this.logId = logId; }
    public void setLogStatusId(String logStatusId) { this.logStatusId = logStatusId; }
    public void setCompleted(String completed) { this.completed = completed; }
    public void setDotColor(String dotColor) { this.dotColor = dotColor; }
    public void setReportMessage(String reportMessage) { this.reportMessage = reportMessage; }
    public void setEmployee(String employee) { this.employee = employee; }
    public void setEmployeeAvatar(String employeeAvatar) { this.employeeAvatar = employeeAvatar; }
    public void setEmployeeGroupName(String employeeGroupName) { this.employeeGroupName = employeeGroupName; }
    public void setEmployeePhone(String employeePhone) { this.employeePhone = employeePhone; }
}
