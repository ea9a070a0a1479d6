/*
 * Self-reposting refresh step: it checks each second until ads are loaded, then shows a new ad and
 * repeats every eight seconds.
 */
package com.talrevex.advertisement.bottom.rotator.smail;

class RefreshRunnable implements Runnable{
	final AdRotatorController controller;
	RefreshRunnable(AdRotatorController controller){
		this.controller=controller;
	}
	public void run() {
		if(controller.state.loading){
			controller.handler.postDelayed(controller.refreshTask, 1000);//広告データがまだできていない時は1秒後に再試行
			return;
		}
		controller.refreshAd();
		controller.handler.postDelayed(controller.refreshTask, 8000);// 8秒後に広告をリフレッシュする
	}
}
