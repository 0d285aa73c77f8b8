/*
 * Finds the platform and X5 WebViews in the top activity's view tree and runs a JavaScript payload
 * in each one that rescales the page's clocks and timers by a speed factor. setSpeed builds the
 * payload with buildSpeedScript and walks the decor view with injectIntoTree. injectIntoTree calls
 * injectScript on every view, and injectScript evaluates the payload twice through evalJavascript.
 * When an enabling call reaches no web view, scheduleRetry and retryInject repeat the walk up to
 * five times, using the SpeedEngine singleton's current speed. The lazily loaded X5 class is
 * static state shared by every call.
 */
package app.speed;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.host.ToolkitLog;

import com.mirezo.core.ToolkitInit;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class WebViewHook {

    /**
     * Filled in by the first X5 check in evalJavascript or injectScript. It stays null while no
     * non-null, non-WebView view has been checked, or if the class failed to load, so the lookup
     * is attempted again on the next call.
     */
    public static Class<?> x5WebViewClass;

    /**
     * Runs the script on a platform WebView directly, or on an X5 WebView through reflection. Any
     * other view, including null, is ignored without logging. The callback only logs whatever
     * value the JavaScript returns, labelled with target.
     */
    public static void evalJavascript(View view, String script, String target) {
        ValueCallback<String> cb = value -> Log.v("WebViewHook", target + " eval cb=" + value);
        if (view instanceof WebView) {
            ((WebView) view).evaluateJavascript(script, cb);
            return;
        }
        // Only reached for views that are not platform WebViews. A null view or a failed class
        // load leaves isX5 false, so nothing is evaluated.
        boolean isX5 = false;
        try {
            if (view != null) {
                if (x5WebViewClass == null) x5WebViewClass = Class.forName("com.tencent.smtt.sdk.WebView");
                isX5 = x5WebViewClass.isAssignableFrom(view.getClass());
            }
        } catch (Throwable ignored) {}
        if (isX5) {
            try {
                // The method is looked up by reflection on the runtime class because the X5 type
                // is only known by name. A failure is logged rather than thrown.
                Method m = view.getClass().getMethod("evaluateJavascript", String.class, ValueCallback.class);
                m.invoke(view, script, cb);
            } catch (Throwable t) {
                Log.e("WebViewHook", target + " X5 evaluateJavascript failed", t);
            }
        }
    }

    /**
     * Returns 1 when the view is a platform or X5 WebView and both evaluations were requested,
     * otherwise 0. injectIntoTree adds these results up into a count of web views reached.
     */
    public static int injectScript(View view, String script) {
        boolean isWebView = view instanceof WebView;
        if (!isWebView) {
            boolean isX5 = false;
            try {
                if (view != null) {
                    if (x5WebViewClass == null) x5WebViewClass = Class.forName("com.tencent.smtt.sdk.WebView");
                    isX5 = x5WebViewClass.isAssignableFrom(view.getClass());
                }
            } catch (Throwable ignored) {}
            // Plain views return 0 without logging, so walking a large view tree stays quiet.
            if (!isX5) return 0;
        }
        try {
            // The identity hash gives each web view a stable label, so the log lines from both
            // evaluations and their callbacks can be matched up.
            String target = "WebView@" + Integer.toHexString(System.identityHashCode(view));
            Log.d("WebViewHook", "inject " + target);
            evalJavascript(view, script, target);
            // Run the same script a second time through an inline <script> element.
            String b64 = Base64.encodeToString(script.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // The decoded code runs as a page script through a temporary script element, which is
            // removed as soon as it is appended. Errors are printed to the console with a
            // [Toolkit]pw prefix.
            String scriptTagJs = "(function(){try{var c=atob('" + b64 + "');var s=document.createElement('script');s.textContent=c;(document.head||document.documentElement).appendChild(s);if(s.parentNode)s.parentNode.removeChild(s);}catch(e){console.log('[Toolkit]pw',String(e));}})()";
            evalJavascript(view, scriptTagJs, target + "-pw");
            return 1;
        } catch (Exception e) {
            Log.e("WebViewHook", "inject failed view@" + Integer.toHexString(System.identityHashCode(view)), e);
        }
        return 0;
    }

    /**
     * Stops once SpeedEngine is no longer running, or when there is no top activity or decor view.
     * Otherwise it rebuilds the script with enable forced true and walks the tree again. A zero
     * count schedules attempt+1, so scheduleRetry's bound ends the chain after attempt 4.
     */
    private void retryInject(int attempt) {
        if (!SpeedEngine.getInstance().running) return;
        Activity top = ToolkitInit.getTopActivity();
        if (top == null) return;
        View decor = top.getWindow() != null ? top.getWindow().getDecorView() : null;
        if (decor == null) return;
        String script = buildSpeedScript(SpeedEngine.getInstance().speed, true);
        int count = injectIntoTree(decor, script);
        ToolkitLog.info("WebViewHook", "inject retry #" + (attempt + 1) + " count=" + count);
        if (count == 0) scheduleRetry(decor, attempt + 1);
    }

    /**
     * Depth-first walk: the root itself is tried first, then each child recursively, so nested web
     * views are reached and each one adds 1. A web view that is also a ViewGroup has its children
     * walked as well.
     */
    public static int injectIntoTree(View root, String script) {
        int count = injectScript(root, script);
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                count += injectIntoTree(vg.getChildAt(i), script);
            }
        }
        return count;
    }

    /**
     * Returns a self-invoking script that acts on the top window when it has the same origin, and
     * otherwise on the current window. The first run in that window saves the real Date.now,
     * performance.now, animation-frame, idle-callback and timer functions and installs
     * replacements. Later runs skip that block because R.__sg_setSpeed already exists, and only
     * apply the given speed and enable flag. The script evaluates to the JSON of __sg_getState,
     * which the evalJavascript callback logs.
     */
    public static String buildSpeedScript(float speed, boolean enable) {
        StringBuilder sb = new StringBuilder();
        // vn and pn each keep a virtual clock. Every call adds the real time elapsed since the
        // previous call, multiplied by spd only while enabled and not in the engine-scale-only
        // mode without a delta patch. For example, at speed 2 with 100 ms passing, Date.now
        // advances 200 ms. sdelay divides timer delays by spd under the same condition and never
        // returns less than 4: a 1000 ms setTimeout at speed 2 waits 500 ms, and a non-finite or
        // negative delay becomes 4. Speed and enable changes call vn and pn first, so time that
        // has already passed is counted at the old rate.
        sb.append("(function(){try{var R=window;try{if(window.top&&window.top!==window&&window.top.location&&window.top.location.origin===window.location.origin)")
                .append("R=window.top;}catch(exo){R=window;}")
                .append("if(typeof R.__sg_setSpeed!=='function'){var _sgNDN=R.Date.now;var realDN=function(){return _sgNDN.call(R.Date);};")
                .append("var _sgNPN=(R.performance&&typeof R.performance.now==='function')?R.performance.now.bind(R.performance):null;")
                .append("var realRAF=R.requestAnimationFrame?R.requestAnimationFrame.bind(R):null;var realWR=R.webkitRequestAnimationFrame?R.webkitRequestAnimationFrame.bind(R):null;var realMR=R.msRequestAnimationFrame?R.msRequestAnimationFrame.bind(R):null;var realRIC=R.requestIdleCallback?R.requestIdleCallback.bind(R):null;")
                .append("var realST=R.setTimeout.bind(R);var realSI=R.setInterval.bind(R);var spd=1,en=false,gEngScaleOnly=false,gDtPatch=false;var br=realDN(),bv=br;var pr=_sgNPN?_sgNPN():0,pv=pr;")
                .append("R.addEventListener('error',function(ev){try{console.log('[Toolkit][err]',ev&&ev.message);}catch(_e){}});")
                .append("function vn(){var r=realDN();if(!en){bv+=r-br;br=r;return bv;}if(gEngScaleOnly&&!gDtPatch){bv+=r-br;br=r;return bv;}var d=(r-br)*spd;br=r;bv+=d;return bv;}")
                .append("function pn(){if(!_sgNPN)return 0;var r=_sgNPN();if(!en){pv+=r-pr;pr=r;return pv;}if(gEngScaleOnly&&!gDtPatch){pv+=r-pr;pr=r;return pv;}var d=(r-pr)*spd;pr=r;pv+=d;return pv;}")
                .append("function sdelay(delay){var d=Number(delay);if(!isFinite(d)||d<0)d=0;if(en&&spd>0&&d>0&&(!gEngScaleOnly||gDtPatch))d=d/spd;if(d<4)d=4;return d;}")
                .append("function sgRafDispatch(rr,cb){return rr(function(){try{cb(pn());}catch(x){throw x;}});}")
                .append("try{R.Date.now=function(){return vn();};}catch(e1){}if(_sgNPN)try{R.performance.now=function(){return pn();};}catch(e2){}")
                .append("var realPAF=R.requestPostAnimationFrame?R.requestPostAnimationFrame.bind(R):null;")
                .append("if(realRAF)try{R.requestAnimationFrame=function(cb){return sgRafDispatch(realRAF,cb);};}catch(e3){}")
                .append("if(realWR)try{R.webkitRequestAnimationFrame=function(cb){return sgRafDispatch(realWR,cb);};}catch(ew){}")
                .append("if(realMR)try{R.msRequestAnimationFrame=function(cb){return sgRafDispatch(realMR,cb);};}catch(em){}")
                .append("if(realPAF)try{R.requestPostAnimationFrame=function(cb){return sgRafDispatch(realPAF,cb);};}catch(ep){}")
                .append("if(realRIC)try{R.requestIdleCallback=function(cb,opts){var o=Object.assign({},opts);if(en&&spd>0&&typeof o.timeout==='number'&&(!gEngScaleOnly||gDtPatch))o.timeout=Math.max(4,o.timeout/spd);return realRIC(cb,o);};}catch(er){}")
                .append("try{R.setTimeout=function(fn,delay){var args=[].slice.call(arguments,2),d=sdelay(delay);if(typeof fn==='function')return realST.call(R,function(){return fn.apply(R,args);},d);return realST.apply(R,[fn,delay].concat(args));};")
                .append("R.setInterval=function(fn,delay){var args=[].slice.call(arguments,2),d=sdelay(delay);if(typeof fn==='function')return realSI.call(R,function(){return fn.apply(R,args);},d);return realSI.apply(R,[fn,delay].concat(args));};")
                .append("}catch(e4){}")
                .append("function patchWin(w){if(!w||w===R||w.__sg_patched)return;try{w.__sg_patched=true;")
                .append("if(w.Date)try{w.Date.now=function(){return vn();};}catch(e5d){}")
                .append("if(w.performance)w.performance.now=function(){return pn();};")
                .append("var oST=w.setTimeout.bind(w),oSI=w.setInterval.bind(w),oRAF=w.requestAnimationFrame?w.requestAnimationFrame.bind(w):null;")
                .append("var oWR=w.webkitRequestAnimationFrame?w.webkitRequestAnimationFrame.bind(w):null,oMR=w.msRequestAnimationFrame?w.msRequestAnimationFrame.bind(w):null;")
                .append("var oPAF=w.requestPostAnimationFrame?w.requestPostAnimationFrame.bind(w):null;")
                .append("w.setTimeout=function(fn,delay){var a=[].slice.call(arguments,2),dd=sdelay(delay);if(typeof fn==='function')return oST(function(){return fn.apply(w,a);},dd);return oST.apply(w,[fn,delay].concat(a));};")
                .append("w.setInterval=function(fn,delay){var a=[].slice.call(arguments,2),dd=sdelay(delay);if(typeof fn==='function')return oSI(function(){return fn.apply(w,a);},dd);return oSI.apply(w,[fn,delay].concat(a));};")
                .append("if(oRAF)w.requestAnimationFrame=function(cb){return sgRafDispatch(oRAF,cb);};")
                .append("if(oWR)w.webkitRequestAnimationFrame=function(cb){return sgRafDispatch(oWR,cb);};")
                .append("if(oMR)w.msRequestAnimationFrame=function(cb){return sgRafDispatch(oMR,cb);};")
                .append("if(oPAF)w.requestPostAnimationFrame=function(cb){return sgRafDispatch(oPAF,cb);};")
                .append("}catch(e5){}}")
                .append("function walk(win,dp){if(dp>12)return;try{var n=win.frames.length;for(var i=0;i<n;i++){try{var f=win.frames[i];patchWin(f);walk(f,dp+1);}catch(e6){}}}catch(e7){}}")
                .append("function patchDirectorDeltaTime(dir){try{if(!dir||dir.__sg_dtPatched)return;if(typeof dir.calculateDeltaTime!=='function')return;")
                .append("var origDt=dir.calculateDeltaTime.bind(dir);dir.__sg_dtPatched=true;dir.calculateDeltaTime=function(now){origDt(now);if(en&&spd>1&&this._deltaTime>0){var nd=this._deltaTime*spd;if(nd>0.2)nd=0.2;this._deltaTime=nd;}};}catch(edp){}}")
                .append("function applyCocosEngineTimeScale(){var t=en?spd:1;if(!isFinite(t)||t<=0)t=1;gEngScaleOnly=false;gDtPatch=false;")
                .append("function cocosOne(win){try{var cc=win.cc||win.CC;if(!cc)return;var dir=cc.director;if(!dir&&cc.Director&&cc.Director.sharedDirector)dir=cc.Director.sharedDirector;if(!dir)return;")
                .append("var sch=dir.getScheduler&&dir.getScheduler();var am=dir.getActionManager&&dir.getActionManager();var ams=am&&am.getScheduler&&am.getScheduler();")
                .append("if(typeof dir.calculateDeltaTime==='function'){if(sch&&sch.setTimeScale)sch.setTimeScale(1);if(ams&&ams.setTimeScale)ams.setTimeScale(1);")
                .append("if(typeof dir.globalGameTimeScale==='number')dir.globalGameTimeScale=1;if(dir._globalGameTimeScale!==undefined)dir._globalGameTimeScale=1;patchDirectorDeltaTime(dir);gEngScaleOnly=true;gDtPatch=true;}")
                .append("else{if(sch&&sch.setTimeScale){sch.setTimeScale(t);gEngScaleOnly=true;}if(ams&&ams.setTimeScale){ams.setTimeScale(t);gEngScaleOnly=true;}")
                .append("if(typeof dir.globalGameTimeScale==='number'){dir.globalGameTimeScale=t;gEngScaleOnly=true;}if(dir._globalGameTimeScale!==undefined){dir._globalGameTimeScale=t;gEngScaleOnly=true;}}")
                .append("}catch(eco){}}")
                .append("function cocosWalk(win,dp){if(dp>12)return;try{cocosOne(win);var n=win.frames.length;for(var i=0;i<n;i++)cocosWalk(win.frames[i],dp+1);}catch(ecw){}}")
                .append("try{cocosOne(R);cocosWalk(R,0);}catch(ecr){}")
                .append("function layaOne(win){try{if(win.Laya&&win.Laya.timer&&typeof win.Laya.timer.scale==='number'){win.Laya.timer.scale=t;gEngScaleOnly=true;gDtPatch=true;}}catch(el){}}")
                .append("function layaWalk(win,dp){if(dp>12)return;try{layaOne(win);var n=win.frames.length;for(var i=0;i<n;i++)layaWalk(win.frames[i],dp+1);}catch(elw){}}")
                .append("try{layaOne(R);layaWalk(R,0);}catch(el0){}")
                .append("function patchEgretTimeouts(E){try{if(!E||E.__sg_egto)return;E.__sg_egto=true;")
                .append("if(typeof E.setTimeout==='function'){var f=E.setTimeout;E.setTimeout=function(){var a=[].slice.call(arguments);")
                .append("if(typeof a[2]==='number'&&a[2]>0)a[2]=sdelay(a[2]);else if(typeof a[0]==='function'&&typeof a[1]==='number'&&a[1]>0)a[1]=sdelay(a[1]);")
                .append("return f.apply(this,a);};}")
                .append("if(typeof E.setInterval==='function'){var fi=E.setInterval;E.setInterval=function(){var a=[].slice.call(arguments);")
                .append("if(typeof a[2]==='number'&&a[2]>0)a[2]=sdelay(a[2]);else if(typeof a[0]==='function'&&typeof a[1]==='number'&&a[1]>0)a[1]=sdelay(a[1]);")
                .append("return fi.apply(this,a);};}")
                .append("}catch(ex){}}function egretOne(win){try{var E=win.egret;if(!E||!E.Ticker)return;")
                .append("var tk=E.Ticker.getInstance&&E.Ticker.getInstance();if(tk&&tk.setTimeScale)tk.setTimeScale(t);gEngScaleOnly=true;gDtPatch=true;patchEgretTimeouts(E);}catch(ee){}}")
                .append("function egretWalk(win,dp){if(dp>12)return;try{egretOne(win);var n=win.frames.length;for(var i=0;i<n;i++)egretWalk(win.frames[i],dp+1);}catch(eew){}}")
                .append("try{egretOne(R);egretWalk(R,0);}catch(ee0){}")
                .append("}function syncFrames(){walk(R,0);applyCocosEngineTimeScale();}")
                .append("function sendState(){try{var msg={__sgToolkitSpeed:1,speed:spd,enabled:en};")
                .append("var n=R.frames.length;for(var i=0;i<n;i++){try{R.frames[i].postMessage(msg,'*');}catch(eps){}}")
                .append("}catch(esb){}}")
                .append("try{R.addEventListener('message',function(ev){try{var d=ev&&ev.data;if(!d||d.__sgToolkitSpeed!==1)return;")
                .append("var ns=Number(d.speed);if(!isFinite(ns)||ns<=0)return;vn();pn();spd=ns;en=!!d.enabled;")
                .append("syncFrames();if(en)startBurst();else{try{if(R.__sg_iv)clearInterval(R.__sg_iv);}catch(emc){}R.__sg_iv=null;}sendState();")
                .append("}catch(em){}});}catch(eml){}")
                .append("function startBurst(){try{if(R.__sg_iv)clearInterval(R.__sg_iv);}catch(e8){}var L=50;R.__sg_iv=setInterval(function(){")
                .append("syncFrames();if(--L<=0){try{clearInterval(R.__sg_iv);}catch(e9){}R.__sg_iv=null;}},100);}")
                .append("R.__sg_setSpeed=function(s){var ns=Number(s);if(!isFinite(ns)||ns<=0)return;vn();pn();spd=ns;syncFrames();startBurst();sendState();};")
                .append("R.__sg_setEnable=function(e){vn();pn();en=!!e;syncFrames();if(en)startBurst();else{try{if(R.__sg_iv)clearInterval(R.__sg_iv);}catch(ea){}R.__sg_iv=null;}sendState();};")
                .append("R.__sg_syncFrames=syncFrames;R.__sg_getState=function(){return{speed:spd,enabled:en,engineScaleOnly:gEngScaleOnly,dtPatch:gDtPatch,href:(R.location&&R.location.href)||'',frames:(function(){try{return R.frames.length;}catch(eb){return -1;}}()),frameUrls:(function(){try{var a=[],es=R.document.querySelectorAll('iframe,frame');for(var i=0;i<es.length;i++)a.push(es[i].src||es[i].getAttribute('src')||'');return a;}catch(efu){return[];}}())};};")
                .append("syncFrames();sendState();}")
                .append("R.__sg_setSpeed(").append(speed).append(");")
                .append("R.__sg_setEnable(").append(enable ? "true" : "false").append(");")
                .append("if(R.__sg_syncFrames)R.__sg_syncFrames();")
                .append("try{return JSON.stringify(R.__sg_getState?R.__sg_getState():{});}catch(ed){return JSON.stringify({err:String(ed)});}")
                .append("}catch(ec){console.log('[Toolkit]sg',String(ec));}})()");
        // Each sync walks frames up to 12 levels deep, patching their clocks and timers, and
        // adjusts the game-engine clocks it finds. A cc director with calculateDeltaTime has its
        // scheduler scales reset to 1 and its delta multiplied by spd, capped at 0.2. Without
        // calculateDeltaTime, the scheduler and global scales are set to spd instead.
        // Laya.timer.scale and the egret Ticker time scale get the same factor, and egret timeouts
        // pass through sdelay. After each change, syncing repeats every 100 ms for 50 ticks, and
        // the state is posted to child frames so their copies apply it too.
        return sb.toString();
    }

    /**
     * Attempt n runs (n+1)*200 ms later, so attempts 0 to 4 wait 200, 400, 600, 800 and 1000 ms;
     * attempt 5 or higher returns at once. The task is posted on the decor view, so it runs on
     * that view's thread.
     */
    public final void scheduleRetry(View decor, int attempt) {
        if (attempt >= 5) return;
        // Retry up to five times with a growing delay.
        decor.postDelayed(() -> retryInject(attempt), (attempt + 1) * 200L);
    }

    /**
     * Applies the speed and enable flag to every web view in the top activity's window. Only
     * enabling starts retries. Any exception, including one thrown while building or injecting the
     * script, is logged and not rethrown.
     */
    public final void setSpeed(float speed, boolean enable) {
        try {
            Activity top = ToolkitInit.getTopActivity();
            if (top == null) {
                Log.w("WebViewHook", "setSpeed skipped: top activity is null");
                return;
            }
            String script = buildSpeedScript(speed, enable);
            // A window without a decor view is logged and skipped, so no retries are scheduled for
            // that call.
            View decor = top.getWindow() != null ? top.getWindow().getDecorView() : null;
            if (decor == null) {
                Log.w("WebViewHook", "setSpeed skipped: decorView is null, activity=" + top.getClass().getName());
                return;
            }
            // The count covers both platform and X5 WebViews. A zero result means the tree held
            // neither type when the walk ran.
            int count = injectIntoTree(decor, script);
            Log.i("WebViewHook", "setSpeed done: speed=" + speed + ", enabled=" + enable
                    + ", injectedWebViewCount=" + count + ", activity=" + top.getClass().getName());
            ToolkitLog.info("WebViewHook", "setSpeed injectedWebViewCount=" + count + ", activity=" + top.getClass().getName());
            // No WebView found yet; try again later.
            if (count == 0 && enable) {
                scheduleRetry(decor, 0);
            }
        } catch (Exception e) {
            Log.e("WebViewHook", "setSpeed failed: speed=" + speed + ", enabled=" + enable, e);
        }
    }

}
