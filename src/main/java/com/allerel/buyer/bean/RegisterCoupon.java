/*
 * Plain data holder with a private field and a getter and setter pair for each value. Setters
 * store values as given, with no checks or conversions.
 */
package com.allerel.buyer.bean;

/**
 * 优惠券
 */
public class RegisterCoupon  {
	
	/**
	 * Type and state are kept as raw int codes; their meanings are not defined in this class.
	 */
	private int couponType;
	private int couponState;
	/**
	 * Dates are kept as long values; this class neither converts nor compares them, so start, end
	 * and active dates carry whatever unit the data source supplies.
	 */
	private long couponEndDate;
	/**
	 * Price is held as a whole int with no fractional part.
	 */
	private int couponPrice;
	private long couponStartDate;
	private String couponCode;
	/**
	 * The user id is a String while couponUid is an int; the two are stored independently.
	 */
	private String couponUserId;
	private String couponDesc;
	private int couponUid;
	private long couponActiveDate;
	/**
	 * couponLimit and the couponIslimit flag are separate fields, and nothing here keeps them
	 * consistent.
	 */
	private int couponLimit;
	private int couponSid;
	private int couponIslimit;
	private String couponTitle;
	private String couponUserName;
	private int couponPlus;
	
	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public int getCouponState() {
		return couponState;
	}
	public void setCouponState(int couponState) {
		this.couponState = couponState;
	}
	public long getCouponEndDate() {
		return couponEndDate;
	}
	public void setCouponEndDate(long couponEndDate) {
		this.couponEndDate = couponEndDate;
	}
	public int getCouponPrice() {
		return couponPrice;
	}
	public void setCouponPrice(int couponPrice) {
		this.couponPrice = couponPrice;
	}
	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public String getCouponUserId() {
		return couponUserId;
	}
	public void setCouponUserId(String couponUserId) {
		this.couponUserId = couponUserId;
	}
	public String getCouponDesc() {
		return couponDesc;
	}
	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}
	public int getCouponUid() {
		return couponUid;
	}
	public void setCouponUid(int couponUid) {
		this.couponUid = couponUid;
	}
	public long getCouponActiveDate() {
		return couponActiveDate;
	}
	public void setCouponActiveDate(long couponActiveDate) {
		this.couponActiveDate = couponActiveDate;
	}
	public int getCouponLimit() {
		return couponLimit;
	}
	public void setCouponLimit(int couponLimit) {
		this.couponLimit = couponLimit;
	}
	public int getCouponSid() {
		return couponSid;
	}
	public void setCouponSid(int couponSid) {
		this.couponSid = couponSid;
	}
	public int getCouponIslimit() {
		return couponIslimit;
	}
	public void setCouponIslimit(int couponIslimit) {
		this.couponIslimit = couponIslimit;
	}
	public String getCouponTitle() {
		return couponTitle;
	}
	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}
	public String getCouponUserName() {
		return couponUserName;
	}
	public void setCouponUserName(String couponUserName) {
		this.couponUserName = couponUserName;
	}
	public long getCouponStartDate() {
		return couponStartDate;
	}
	public void setCouponStartDate(long couponStartDate) {
		this.couponStartDate = couponStartDate;
	}
	public int getCouponPlus() {
		return couponPlus;
	}
	public void setCouponPlus(int couponPlus) {
		this.couponPlus = couponPlus;
	}
	
	
}
