package com.jalriza.doctortree.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The days of one calendar week page; handed to WeekCalendarFragment as a Serializable argument.
 */
public class DataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<DataInfo> dataInfo = new ArrayList<DataInfo>();

	public DataBean() {
	}

	public ArrayList<DataInfo> getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(ArrayList<DataInfo> dataInfo) {
		this.dataInfo = dataInfo;
	}
}
