/*
 * Holds one node of a device tree: its own ip, mac, ssid and encryption flag, the gateway it sits
 * behind, two image resource ids for its clickable and non-clickable look, a display name, and
 * links to a parent and to children. Every value setter writes only when the new value differs
 * from the stored one, and then raises the changed flag. That makes changed a dirty marker that
 * callers read with isChanged and clear with setChanged(false). The parent and child links are
 * kept apart from that marker, and the class is abstract, so only subclasses are created.
 */
package com.dm.NetWork.WiFi.Service;

import com.dm.NetWork.common.StringUtil;

import java.util.ArrayList;

public abstract class AbstractDeviceNode {
    private String gatewayMacAddress;
    private String gatewayIpAddress;
    private String gatewaySSID;
    private boolean gatewayEncrypt;
    private boolean device;

    private String ip;
    private String mac;
    private String ssid;
    private boolean encrypt;
    private int imageResIdClickDisable;
    private int imageResIdClickEnable;
    private boolean clickable;
    /**
     * Dirty flag raised by the value setters on a real change; nothing in this class resets it
     * except setChanged.
     */
    private boolean changed;
    /**
     * Stored independently of parentDeviceNode: setting or clearing the parent link does not
     * update this flag, and changing this flag does not touch the link.
     */
    private boolean haveParentDeviceNode;
    private String displayName;
    private AbstractDeviceNode parentDeviceNode;
    /**
     * Created empty together with the node, so getChildDeviceNode never returns null.
     */
    private ArrayList<AbstractDeviceNode> childDeviceNode = new ArrayList<AbstractDeviceNode>();
    
    public boolean isChanged() {
        return changed;
    }
    /**
     * Overwrites the flag with no comparison, so it is the one way to clear the marker once the
     * changes have been handled.
     */
    public void setChanged(boolean changed) {

        this.changed = changed;
    }

    public AbstractDeviceNode(){
        
    }
    public AbstractDeviceNode getParentDeviceNode() {
        return parentDeviceNode;
    }
    public void setParentDeviceNode(AbstractDeviceNode parentDeviceNode) {
        this.parentDeviceNode = parentDeviceNode;
    }
    
    /**
     * Returns the live list itself, so callers that add or remove entries change this node's
     * children directly.
     */
    public ArrayList<AbstractDeviceNode> getChildDeviceNode() {
        return childDeviceNode;
    }
    /**
     * Appends without a duplicate check and without setting the child's parent link, so adding the
     * same node twice lists it twice. Unlike the value setters, it leaves changed untouched.
     */
    public void addChildDeviceNode(AbstractDeviceNode childDeviceNode) {
        this.childDeviceNode.add(childDeviceNode);
    }
    public boolean isHaveParentDeviceNode() {
        return haveParentDeviceNode;
    }
    /**
     * Same compare-then-mark pattern as the other setters: passing true when the flag is already
     * true leaves changed as it was.
     */
    public void setHaveParentDeviceNode(boolean haveParentDeviceNode) {

        if(haveParentDeviceNode != this.haveParentDeviceNode){
            this.haveParentDeviceNode = haveParentDeviceNode;
            setChanged(true);
        }
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        // String setters compare through StringUtil.compareSafe. Only when it reports a difference
        // is the new value stored and changed raised, so repeating the current name keeps the node
        // clean.
        if(!StringUtil.compareSafe(this.displayName, displayName)){
            this.displayName = displayName;
            setChanged(true);
        }

    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        if(!StringUtil.compareSafe(this.ip, ip)){
            this.ip = ip;
            setChanged(true);
        }
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        if(!StringUtil.compareSafe(this.mac, mac)){
            this.mac = mac;
            setChanged(true);
        }

    }
    public String getSsid() {
        return ssid;
    }
    public void setSsid(String ssid) {
        if(!StringUtil.compareSafe(this.ssid, ssid)){
            this.ssid = ssid;
            setChanged(true);
        }

    }

    public boolean isEncrypt() {
        return encrypt;
    }
    public void setEncrypt(boolean encrypt) {
        if(encrypt != this.encrypt){
            this.encrypt = encrypt;
            setChanged(true);
        }

    }

    public int getImageResIdClickDisable() {
        return imageResIdClickDisable;
    }
    public void setImageResIdClickDisable(int imageResIdClickDisable) {
        if(imageResIdClickDisable != this.imageResIdClickDisable){
            this.imageResIdClickDisable = imageResIdClickDisable;
            setChanged(true);
        }
    }
    public int getImageResIdClickEnable() {
        return imageResIdClickEnable;
    }

    public void setImageResIdClickEnable(int imageResIdClickEnable) {
        if(imageResIdClickEnable != this.imageResIdClickEnable){
            this.imageResIdClickEnable = imageResIdClickEnable;
            setChanged(true);
        }
    }

    public String getGatewayMacAddress() {
        return gatewayMacAddress;
    }
    public void setGatewayMacAddress(String gatewayMacAddress) {
        if(!StringUtil.compareSafe(this.gatewayMacAddress, gatewayMacAddress)){
            this.gatewayMacAddress = gatewayMacAddress;
            setChanged(true);
        }

    }
    public String getGatewayIpAddress() {
        return gatewayIpAddress;
    }
    public void setGatewayIpAddress(String gatewayIpAddress) {
        if(!StringUtil.compareSafe(this.gatewayIpAddress, gatewayIpAddress)){
            this.gatewayIpAddress = gatewayIpAddress;
            setChanged(true);
        }

    }
    public String getGatewaySSID() {
        return gatewaySSID;
    }
    public void setGatewaySSID(String gatewaySSID) {
        if(!StringUtil.compareSafe(this.gatewaySSID, gatewaySSID)){
            this.gatewaySSID = gatewaySSID;
            setChanged(true);
        }
    }
    public boolean isGatewayEncrypt() {
        return gatewayEncrypt;
    }
    public void setGatewayEncrypt(boolean gatewayEncrypt) {
        if(gatewayEncrypt != this.gatewayEncrypt){
            this.gatewayEncrypt = gatewayEncrypt;
            setChanged(true);
        }

    }
    public boolean isDevice() {
        return device;
    }
    public void setDevice(boolean device) {
        if(device != this.device){
            this.device = device;
            setChanged(true);
        }

    }
    public boolean isClickable() {
        return clickable;
    }
    public void setClickable(boolean clickable) {
        if (clickable != this.clickable) {
            this.clickable = clickable;
            setChanged(true);
        }
    } 
}
