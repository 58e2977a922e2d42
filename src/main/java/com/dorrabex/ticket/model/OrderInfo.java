package com.dorrabex.ticket.model;

import java.io.Serializable;

/**
 * Every value is a string, prices and times included. Parse where arithmetic or ordering is
 * needed, and compare codes as text: status "002", readStatus "00" and flag "1" depend on exact
 * characters, so leading zeros matter.
 */
public class OrderInfo extends BaseResult implements Serializable {

    /** 发车站code(login) */
    public String ownerStcode;
    
    /** 票号 */
    public String ticketFwcode;
    
    /** 取票号 */
    public String ticketBarcode;
    /** 下单手机号 */
    public String orderPhone;
    /** 合作社编码 */
    public String spcode;
    /** 座位号 */
    public String ticketSeatlist;
    /** 发车时间 */
    public String departTime;
    /** 取票地点 */
    public String ticketDepot;
    /** 取票时间 */
    public String ticketSaleTime;
    /** 票价 */
    public String totalPrice;
    /** 磁码(login) */
    public String ticketNum;
    public String baf;
    /** 检票口 */
    public String park;
    /** 车座级别 */
    public String ticketLevel;
    /** 检票区域 */
    public String checkin;
    /** 发车站 */
    public String departStname;
    /** 发车站code */
    public String departStcode;
    /** 订单号 */
    public String orderId;
    /** 订单来源 */
    public String order_source;
    /** 车次名称 */
    public String ticketName;
    /** 发车日期 */
    public String departDate;
    /** 车票状态 002:已出票 001:已下单 */
    public String status;
    /** 到达站 */
    public String destStname;
    /** 终点站code */
    public String destStcode;
    /** 出发地 */
    public String startCity;
    /** 终点站 */
    public String endCity;
    /** 身份证号 */
    public String idcard;
    /** 联系人 */
    public String userName;
    /** 联系人邮件地址 */
    public String userEmail;
    /** 联系人地址 */
    public String userAddress;
    /** 联系人电话 */
    public String userContact;
    /** 标志：1=车票发出2=车票回收 */
    public String flag;
    public String ticketno;
    /** 标票号(login) */
    public String ticketSign;
    /** 加价金额 */
    public String unionPrice;
    
    /** 标志 00 表已短信提醒过 01 表已回执过 **/
    public String readStatus;
    
    /** 下单时间 **/
    public String orderTime;
    
    /** 上次发送短信时间 **/
    public String lastSendMsgTime;
}
