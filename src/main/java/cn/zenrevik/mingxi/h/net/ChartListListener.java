package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface ChartListListener {
	void onChartsLoaded(List charts);
}
