package com.jalriza.doctortree.domain;

/**
 * 绑定的银行卡
 * 
 */
public class BankCardBean {

}
