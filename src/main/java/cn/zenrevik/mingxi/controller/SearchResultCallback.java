package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.SearchResultListener;
import cn.zenrevik.mingxi.util.AppConstants;

import java.util.List;

//搜索结果回调
class SearchResultCallback implements SearchResultListener {
	final SearchResultController controller;
	SearchResultCallback(SearchResultController controller) {
		this.controller = controller;
	}

	@Override
	public void onSearchLoaded(List result, boolean emptyReply) {
		// A null list with emptyReply shows the hint. A null list without emptyReply, or an empty
		// list, shows the refresh button. Both cases zero count. Short-circuiting means size() is
		// only called on a non-null list.
		if (result == null && emptyReply) {
			controller.count = 0;
			controller.handler.sendMessage(controller.handler.obtainMessage(AppConstants.LIST_NONE));
		} else if ((result == null && (!emptyReply))
				|| result.size() == 0) {
			//集合为空
			controller.count = 0;
			controller.handler.sendMessage(controller.handler.obtainMessage(AppConstants.LIST_NULL));
		} else {
			//集合不为空，保存结果集
			controller.results = result;
			controller.count = controller.results.size();
			//发送列表就绪消息
			controller.handler
					.sendMessage(controller.handler
							.obtainMessage(AppConstants.LIST_NEW));
		}
	}

}
