/*
 * Holds one printer's record: name, address, last contact time, connection type and network
 * details. It extends LitePalSupport so LitePal can persist it, and implements Serializable.
 * equals and hashCode both read addr alone, so a HashSet or list lookup treats two printers with
 * the same address as one printer, even if every other field differs. Each constructor except the
 * no-argument one stamps lasttime with the current time. rssi and device carry no @Column
 * annotation.
 */
package com.evbelor.lib_colorprt.data.model;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 打印机信息 类
 */
public class PRTPrinter extends LitePalSupport implements Serializable {
    /**
     * 打印机名称
     */
    @Column(unique = false, nullable = false)
    private String name;
    /**
     * 蓝牙 打印机地址
     * 网络 打印机 host地址
     */
    @Column(unique = false, nullable = true)
    private String addr;
    /**
     * 最后通信时间
     */
    @Column(unique = false, nullable = false)
    private String lasttime;
    /**
     * 打印机 连接的 类型 （蓝牙 or 网络）
     */
    @Column(unique = false, nullable = false)
    private int type;
    /**
     * Network host; nullable. Of the constructors, only the four-argument one sets it, while addr
     * is set by every constructor but the empty one.
     */
    @Column(unique = false, nullable = true)
    private String host;
    /**
     * Port is kept as a string, not a number, and no constructor sets it.
     */
    @Column(unique = false, nullable = true)
    private String port;
    /**
     * Stays 0 until setId is called, since no constructor assigns it.
     */
    @Column(nullable = false)
    private long id;
    @Column(unique = false, nullable = true)
    private String SSID;
    @Column(unique = false, nullable = true)
    private String mac;
    private String rssi;

    /**
     * 这个数据不保存到数据库
     */
    private BluetoothDevice device;


    /**
     * Equality depends on addr alone. Name, type, host and the other fields are ignored, and two
     * printers whose addr is null compare equal; null or another type is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof PRTPrinter && TextUtils.equals(addr, ((PRTPrinter) obj).getAddr())) {
            equals = true;
        }
        return equals;
    }

    /**
     * From addr alone, as equals is.
     */
    @Override
    public int hashCode() {
        return addr == null ? 0 : addr.hashCode();
    }

    public String getAddr() {
        return addr;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getHost() {
        return host;
    }

    public long getId() {
        return id;
    }

    public String getLasttime() {
        return lasttime;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }

    public String getRssi() {
        return rssi;
    }

    public String getSSID() {
        return SSID;
    }

    public int getType() {
        return type;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // Prints every field in declaration order, except that id comes first; device is printed
        // through its own toString.
        return "PRTPrinter{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", addr='" + addr + '\'' +
                ", lasttime='" + lasttime + '\'' +
                ", type=" + type +
                ", host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", SSID='" + SSID + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi='" + rssi + '\'' +
                ", device=" + device +
                '}';
    }


    /**
     * Stamps lasttime with System.currentTimeMillis() turned into a decimal string, so a reading
     * of 42 becomes "42"; type stays 0 and host stays null.
     */
    public PRTPrinter(String name,String addr){
        this.name = name;
        this.addr = addr;
        this.lasttime =System.currentTimeMillis()+"";
    }

    /**
     * Same as the two-argument constructor, plus the connection type.
     */
    public PRTPrinter(String name, String addr, int type) {
        this.name = name;
        this.addr = addr;
        this.type = type;
        this.lasttime = System.currentTimeMillis()+"";
    }

    /**
     * Also records host; port, SSID, mac and rssi stay null.
     */
    public PRTPrinter(String name, String addr, int type, String host) {
        this.name = name;
        this.addr = addr;
        this.type = type;
        this.host = host;
        this.lasttime = System.currentTimeMillis()+"";
    }

    /**
     * Leaves every field at its default, so name and lasttime, declared non-nullable, stay null
     * until their setters run.
     */
    public PRTPrinter() {
    }
}
