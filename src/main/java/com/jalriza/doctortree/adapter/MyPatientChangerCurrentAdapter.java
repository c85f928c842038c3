package com.jalriza.doctortree.adapter;

import android.content.Context;

import com.jalriza.doctortree.domain.CPatient;

import java.util.ArrayList;

/**
 * 分组当前成员适配器
 * Current members of a group with a checkbox, as MyPatientGroupAddAdapter shows patients (the same rows and the
 * same selection map); the screen ticks every row after loading.
 */
public class MyPatientChangerCurrentAdapter extends MyPatientGroupAddAdapter {

	public MyPatientChangerCurrentAdapter(ArrayList<CPatient> list, Context context) {
		super(list, context);
	}
}
