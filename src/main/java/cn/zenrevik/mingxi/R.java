package cn.zenrevik.mingxi;

public final class R {

}
