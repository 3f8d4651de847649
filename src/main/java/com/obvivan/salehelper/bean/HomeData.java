/*
 * Mutable holder of one home-screen message. The no-argument constructor leaves every field at 0
 * or null. The seven-argument one sets content, title, type, up_time, name, count and headImageUrl
 * and leaves the others at their defaults.
 */
package com.obvivan.salehelper.bean;

/**
 * 首页消息条目(表 tablerongyun 的一行，也是 home/home_page.do 的 datas 元素)
 * type: 1 接收客户 2 申请 3 通知 4 跟进 5 公告 6 单聊 7 群聊
 */
public class HomeData {

	private int _id;
	private String content;
	private String title;
	private int count;
	private String up_time;
	private int type;
	private String name;
	private String headImageUrl;
	private int isTop;
	private int userId;
	/**
	 * currentUser, like _id, can be set here, but this class gives no getter for it.
	 */
	private int currentUser;
	private String message;
	private int position;

	public HomeData() {
	}

	/**
	 * Arguments come in the order content, title, type, up_time, name, count, headImageUrl, which
	 * differs from the field order. Two adjacent String arguments swapped by mistake would still
	 * compile.
	 */
	public HomeData(String content, String title, int type, String up_time, String name, int count, String headImageUrl) {
		this.content = content;
		this.title = title;
		this.type = type;
		this.up_time = up_time;
		this.name = name;
		this.count = count;
		this.headImageUrl = headImageUrl;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUp_time() {
		return up_time;
	}

	public void setUp_time(String up_time) {
		this.up_time = up_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setCurrentUser(int currentUser) {
		this.currentUser = currentUser;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
