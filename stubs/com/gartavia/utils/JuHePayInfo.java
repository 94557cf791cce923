/** Stand-in for the aggregator SDK's JuHePayInfo (not served by any registry): the order a game asks to pay. */
package com.gartavia.utils;

/**
 * Product, role and order data of one payment. The JuHe order id is assigned by JuHeSdk.doJuHePay.
 */
public class JuHePayInfo {
	private String productName;
	private String productId;
	private String productDesc;
	private String productPrice;
	private String productNumber;
	private String cpOrderId;
	private String juHeOrderId;
	private String extra;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String serverId;
	private String serverName;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getJuHeOrderId() {
		return juHeOrderId;
	}

	public void setJuHeOrderId(String juHeOrderId) {
		this.juHeOrderId = juHeOrderId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
