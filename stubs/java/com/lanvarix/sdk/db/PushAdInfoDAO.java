// Stand-in for the ad SDK's ad store. No ad is ever fetched, so nothing is stored and the
// list is empty.
package com.lanvarix.sdk.db;

import android.content.Context;

import com.lanvarix.sdk.vo.PushAdInfoVO;

import java.util.ArrayList;
import java.util.List;

public class PushAdInfoDAO {
	public PushAdInfoDAO(Context context) {
	}

	public List<PushAdInfoVO> getPushAdInfoList() {
		return new ArrayList<PushAdInfoVO>();
	}
}
