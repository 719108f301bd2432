#!/usr/bin/env python3
"""Mechanical mapping pass: imports and static calls of obfuscated library names."""
import re, sys, os

ROOT = sys.argv[1]
FILES = sys.argv[2:]

CLS = {
 'et5': 'javax.inject.Provider',
 'sh5': 'io.reactivex.Observable', 'th5': 'io.reactivex.ObservableSource',
 'wh5': 'io.reactivex.Single', 'ai5': 'io.reactivex.SingleSource',
 'ph5': 'io.reactivex.Maybe', 'rh5': 'io.reactivex.MaybeSource',
 'lh5': 'io.reactivex.Flowable', 'eh5': 'io.reactivex.BackpressureStrategy',
 'vh5': 'io.reactivex.Scheduler', 'yh5': 'io.reactivex.Observer',
 'zs5': 'io.reactivex.subjects.Subject', 'ys5': 'io.reactivex.subjects.PublishSubject',
 'xs5': 'io.reactivex.subjects.BehaviorSubject',
 'ci5': 'io.reactivex.disposables.CompositeDisposable', 'ei5': 'io.reactivex.disposables.Disposable',
 'ui5': 'io.reactivex.functions.Consumer', 'bj5': 'io.reactivex.functions.Function',
 'aj5': 'io.reactivex.functions.Function8',
 'ws5': 'io.reactivex.schedulers.Schedulers', 'ch5': 'io.reactivex.android.schedulers.AndroidSchedulers',
 'js5': 'io.reactivex.rxkotlin.Flowables',
 'y56': 'okhttp3.OkHttpClient', 'v56': 'okhttp3.Interceptor', 'c66': 'okhttp3.Response',
 'd66': 'okhttp3.ResponseBody', 'b66': 'okhttp3.RequestBody', 'w56': 'okhttp3.MediaType',
 'x56': 'okhttp3.MultipartBody', 'x96': 'okio.Source', 'e96': 'okio.BufferedSink', 'v96': 'okio.Sink',
 'oc6': 'retrofit2.Retrofit', 'nc6': 'retrofit2.Response', 'dc6': 'retrofit2.HttpException',
 'bd6': 'retrofit2.converter.gson.GsonConverterFactory',
 'ad6': 'retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory',
 'sd6': 'retrofit2.http.POST', 'jd6': 'retrofit2.http.GET', 'td6': 'retrofit2.http.PUT',
 'pd6': 'retrofit2.http.Multipart', 'md6': 'retrofit2.http.Header', 'ud6': 'retrofit2.http.Part',
 'wd6': 'retrofit2.http.Path', 'yd6': 'retrofit2.http.QueryMap', 'ed6': 'retrofit2.http.Body',
 'pl': 'com.bumptech.glide.request.RequestOptions',
 'df': 'com.bumptech.glide.load.engine.DiskCacheStrategy',
 'mi': 'com.bumptech.glide.load.resource.bitmap.DownsampleStrategy',
 'ol': 'com.bumptech.glide.request.RequestListener',
 'kf': 'com.bumptech.glide.load.engine.GlideException',
 'bm': 'com.bumptech.glide.request.target.Target',
 'pj': 'com.bumptech.glide.load.resource.gif.GifDrawable',
 'jm': 'com.bumptech.glide.signature.ObjectKey',
 'r3': 'androidx.core.content.res.ResourcesCompat', 'w3': 'androidx.core.graphics.ColorUtils',
 'a6': 'androidx.core.view.ViewCompat',
 'u8': 'androidx.sqlite.db.SupportSQLiteStatement', 'f8': 'androidx.room.util.DBUtil',
 'e8': 'androidx.room.util.CursorUtil', 'i8': 'androidx.room.util.StringUtil',
 'b8': 'androidx.room.EmptyResultSetException', 'c8': 'androidx.room.RxRoom',
 'qy5': 'kotlinx.coroutines.flow.Flow', 'ry5': 'kotlinx.coroutines.flow.FlowCollector',
 'kv5': 'kotlinx.coroutines.Dispatchers', 'bb': 'androidx.viewbinding.ViewBinding',
 # readable stand-in names
 'CompositeDisposable': 'io.reactivex.disposables.CompositeDisposable',
 'DisposableBag': 'io.reactivex.disposables.CompositeDisposable',
 'Disposable': 'io.reactivex.disposables.Disposable', 'Disposable2': 'io.reactivex.disposables.Disposable',
 'Flowable': 'io.reactivex.Flowable', 'Flowable2': 'io.reactivex.Flowable',
 'RxFlowable': 'io.reactivex.Flowable', 'RxStream': 'io.reactivex.Flowable',
 'Observable': 'io.reactivex.Observable', 'Observable2': 'io.reactivex.Observable',
 'Single': 'io.reactivex.Single', 'RxSingle': 'io.reactivex.Single',
 'Maybe': 'io.reactivex.Maybe', 'SingleSource': 'io.reactivex.SingleSource',
 'SingleSource2': 'io.reactivex.SingleSource', 'MaybeSource': 'io.reactivex.MaybeSource',
 'BackpressureStrategy': 'io.reactivex.BackpressureStrategy',
 'BackpressureMode': 'io.reactivex.BackpressureStrategy',
 'Subject': 'io.reactivex.subjects.Subject', 'EventSubject': 'io.reactivex.subjects.Subject',
 'PublishEventSubject': 'io.reactivex.subjects.PublishSubject',
 'SimpleEventSubject': 'io.reactivex.subjects.PublishSubject',
 'EventRelay': 'com.jakewharton.rxrelay2.Relay', 'PublishEventRelay': 'com.jakewharton.rxrelay2.PublishRelay',
 'BehaviorEventRelay': 'com.jakewharton.rxrelay2.BehaviorRelay',
 'RxSubject': 'io.reactivex.subjects.PublishSubject',
 'BehaviorSubject': 'io.reactivex.subjects.BehaviorSubject',
 'Function': 'io.reactivex.functions.Function', 'Mapper': 'io.reactivex.functions.Function',
 'CombineFunction': 'io.reactivex.functions.BiFunction',
 'Consumer': 'io.reactivex.functions.Consumer',
 'Schedulers': 'io.reactivex.schedulers.Schedulers',
 'AndroidSchedulers': 'io.reactivex.android.schedulers.AndroidSchedulers',
 'UiSchedulers': 'io.reactivex.android.schedulers.AndroidSchedulers',
 'AppSchedulers': 'io.reactivex.android.schedulers.AndroidSchedulers',
 'RxAndroidSchedulers': 'io.reactivex.android.schedulers.AndroidSchedulers',
 'RxJavaPlugins': 'io.reactivex.plugins.RxJavaPlugins',
 'UndeliverableException': 'io.reactivex.exceptions.UndeliverableException',
 'Flowables': 'io.reactivex.rxkotlin.Flowables', 'Observables': 'io.reactivex.rxkotlin.Observables',
 'Provider': 'javax.inject.Provider',
 'Interceptor': 'okhttp3.Interceptor', 'Response': 'okhttp3.Response',
 'ResponseBody': 'okhttp3.ResponseBody', 'RequestBody': 'okhttp3.RequestBody',
 'MultipartBody': 'okhttp3.MultipartBody', 'HttpUrl': 'okhttp3.HttpUrl', 'Cookie': 'okhttp3.Cookie',
 'CookieJar': 'okhttp3.CookieJar', 'HttpClient': 'okhttp3.OkHttpClient',
 'HttpRequest': 'okhttp3.Request', 'HttpResponse': 'okhttp3.Response',
 'Okio': 'okio.Okio', 'BufferedSink': 'okio.BufferedSink', 'BufferSink': 'okio.BufferedSink',
 'GET': 'retrofit2.http.GET', 'POST': 'retrofit2.http.POST', 'Body': 'retrofit2.http.Body',
 'Header': 'retrofit2.http.Header', 'Path': 'retrofit2.http.Path', 'Url': 'retrofit2.http.Url',
 'Part': 'retrofit2.http.Part', 'Multipart': 'retrofit2.http.Multipart',
 'EncodedParam': 'retrofit2.http.Query', 'Callback': 'retrofit2.Callback',
 'StateFlow': 'kotlinx.coroutines.flow.StateFlow', 'Job': 'kotlinx.coroutines.Job',
 'RequestOptions': 'com.bumptech.glide.request.RequestOptions',
 'LoadListener': 'com.bumptech.glide.request.RequestListener',
 'LoadTarget': 'com.bumptech.glide.request.target.Target',
 'LoadException': 'com.bumptech.glide.load.engine.GlideException',
 'TargetTransition': 'com.bumptech.glide.request.transition.Transition',
 'StandardGifDecoder': 'com.bumptech.glide.gifdecoder.StandardGifDecoder',
 'ResourcesCompat': 'androidx.core.content.res.ResourcesCompat',
 'LongSparseArray': 'androidx.collection.LongSparseArray',
 'SqliteStatement': 'androidx.sqlite.db.SupportSQLiteStatement',
 'SupportSqliteDatabase': 'androidx.sqlite.db.SupportSQLiteDatabase',
 'SupportSqliteOpenHelper': 'androidx.sqlite.db.SupportSQLiteOpenHelper',
 'RxRoomHelper': 'androidx.room.RxRoom', 'CursorQueryHelper': 'androidx.room.util.DBUtil',
 'ColumnIndexHelper': 'androidx.room.util.CursorUtil',
 'EmptyResultException': 'androidx.room.EmptyResultSetException',
 'TableInfo': 'androidx.room.util.TableInfo',
 'RxTextView': 'com.jakewharton.rxbinding3.widget.RxTextView',
 'Relay': 'io.reactivex.subjects.Subject', 'FileSignature': 'com.bumptech.glide.signature.ObjectKey',
 'SizedTarget': 'com.bumptech.glide.request.target.SimpleTarget',
 'StartActivityForResultContract': 'androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult',
 'Closeables': 'org.apache.commons.io.IOUtils',
 'ViewClicks': 'com.jakewharton.rxbinding3.view.RxView',
}
# top-level functions (Kotlin only): import name -> fq function
FUNS = {
 'addTo': 'io.reactivex.rxkotlin.addTo', 'addDisposable': 'io.reactivex.rxkotlin.addTo',
 'addDisposableTo': 'io.reactivex.rxkotlin.addTo', 'subscribeBy': 'io.reactivex.rxkotlin.subscribeBy',
 'clicks': 'com.jakewharton.rxbinding3.view.clicks', 'longClicks': 'com.jakewharton.rxbinding3.view.longClicks',
 'touches': 'com.jakewharton.rxbinding3.view.touches',
 'onEach': 'kotlinx.coroutines.flow.onEach', 'flowOn': 'kotlinx.coroutines.flow.flowOn',
 'debounce': 'kotlinx.coroutines.flow.debounce', 'combine': 'kotlinx.coroutines.flow.combine',
 'launchIn': 'kotlinx.coroutines.flow.launchIn', 'asStateFlow': 'kotlinx.coroutines.flow.asStateFlow',
 'launch': 'kotlinx.coroutines.launch', 'async': 'kotlinx.coroutines.async',
 'sink': 'okio.sink', 'buffer': 'okio.buffer',
 'launchJob': 'kotlinx.coroutines.launch', 'wrapChannel': 'kotlinx.coroutines.rx2.asFlow',
 'consumeAll': 'kotlinx.coroutines.flow.collect', 'newCoroutineScope': 'kotlinx.coroutines.CoroutineScope',
}
# static member renames: (class, member) -> new member text
STAT = {
 ('ys5', 'W0'): 'create', ('xs5', 'W0'): 'create', ('xs5', 'X0'): 'createDefault',
 ('ch5', 'd'): 'mainThread', ('ch5', 'a'): 'from',
 ('ws5', 'a'): 'computation', ('ws5', 'b'): 'from', ('ws5', 'c'): 'io', ('ws5', 'd'): 'single',
 ('sh5', 'm'): 'combineLatest', ('sh5', 's'): 'create', ('sh5', 'H'): 'empty',
 ('sh5', 'Y'): 'fromIterable', ('sh5', 'd0'): 'interval', ('sh5', 'f0'): 'just', ('sh5', 'h0'): 'merge',
 ('lh5', 'k'): 'combineLatest', ('lh5', 'l'): 'combineLatest', ('lh5', 'p'): 'combineLatest',
 ('lh5', 'N'): 'empty', ('lh5', 'P'): 'error', ('lh5', 'c0'): 'fromIterable',
 ('lh5', 'd0'): 'interval', ('lh5', 'e0'): 'interval', ('lh5', 'g0'): 'intervalRange',
 ('lh5', 'i0'): 'just', ('lh5', 'k0'): 'merge', ('lh5', 'd1'): 'zip',
 ('wh5', 'f'): 'defer', ('wh5', 'k'): 'error', ('wh5', 'p'): 'just',
 ('ph5', 'h'): 'defer', ('ph5', 's'): 'empty', ('ph5', 't'): 'error', ('ph5', 'x'): 'fromCallable',
 ('ph5', 'y'): 'just', ('ph5', 'O'): 'timer', ('ph5', 'T'): 'zip', ('ph5', 'U'): 'zip',
 ('js5', 'a'): 'combineLatest', ('js5', 'b'): 'combineLatest', ('js5', 'c'): 'zip',
 ('c8', 'a'): 'createFlowable', ('c8', 'c'): 'createSingle', ('f8', 'c'): 'query',
 ('e8', 'e'): 'getColumnIndexOrThrow', ('i8', 'b'): 'newStringBuilder', ('i8', 'a'): 'appendPlaceholders',
 ('r3', 'a'): 'getDrawable', ('w3', 'd'): 'setAlphaComponent',
 ('bd6', 'f'): 'create', ('ad6', 'd'): 'createWithScheduler',
 ('pl', 'B0'): 'skipMemoryCacheOf',
 ('df', 'a'): 'ALL', ('df', 'a_4'): 'ALL', ('df', 'b'): 'AUTOMATIC', ('df', 'c'): 'DATA',
 ('df', 'd'): 'NONE', ('df', 'e'): 'RESOURCE', ('mi', 'a'): 'AT_LEAST',
 ('RxJavaPlugins', 'D'): 'setErrorHandler',
}
# whole-token replacements after the class name (nested types, companions)
NESTED = {
 ('y56', 'a'): 'Builder', ('v56', 'a'): 'Chain', ('x56', 'c'): 'Part',
}
SPECIAL = {  # exact text -> replacement (after class rename, Kotlin and Java)
 'oc6.b()': 'Retrofit.Builder()',
 'js5.a_4.a(': 'Flowables.combineLatest(',
}
KT_ONLY = {'kv5.b()': 'Dispatchers.IO'}

EXT = {  # obf static fn with receiver as first arg -> (kotlin ext import, ext name, java class, java method)
 ('is5', 'a'): ('io.reactivex.rxkotlin.addTo', 'addTo', 'io.reactivex.rxkotlin.DisposableKt', 'addTo'),
 ('fo', 'a'): ('com.jakewharton.rxbinding3.view.clicks', 'clicks', 'com.jakewharton.rxbinding3.view.RxView', 'clicks'),
 ('fo', 'b'): ('com.jakewharton.rxbinding3.view.focusChanges', 'focusChanges', 'com.jakewharton.rxbinding3.view.RxView', 'focusChanges'),
 ('fo', 'd'): ('com.jakewharton.rxbinding3.view.globalLayouts', 'globalLayouts', 'com.jakewharton.rxbinding3.view.RxView', 'globalLayouts'),
 ('fo', 'f'): ('com.jakewharton.rxbinding3.view.longClicks', 'longClicks', 'com.jakewharton.rxbinding3.view.RxView', 'longClicks'),
 ('ns5', 'g'): ('io.reactivex.rxkotlin.subscribeBy', 'subscribeBy', 'io.reactivex.rxkotlin.SubscribersKt', 'subscribeBy'),
 ('ot5', 'd'): ('kotlinx.coroutines.launch', 'launch', 'kotlinx.coroutines.BuildersKt', 'launch'),
 ('sy5', 'f'): ('kotlinx.coroutines.flow.catch', 'catch', 'kotlinx.coroutines.flow.FlowKt', 'catch'),
 ('sy5', 'A'): ('kotlinx.coroutines.flow.take', 'take', 'kotlinx.coroutines.flow.FlowKt', 'take'),
 ('sy5', 'x'): ('kotlinx.coroutines.flow.onEach', 'onEach', 'kotlinx.coroutines.flow.FlowKt', 'onEach'),
 ('sy5', 'v'): ('kotlinx.coroutines.flow.launchIn', 'launchIn', 'kotlinx.coroutines.flow.FlowKt', 'launchIn'),
 ('o26', 'a'): ('kotlinx.coroutines.reactive.asFlow', 'asFlow', 'kotlinx.coroutines.reactive.ReactiveFlowKt', 'asFlow'),
 ('q26', 'a'): ('kotlinx.coroutines.rx2.asFlow', 'asFlow', 'kotlinx.coroutines.rx2.RxConvertKt', 'asFlow'),
 ('n96', 'i'): ('okio.source', 'source', 'okio.Okio', 'source'),
 ('n96', 'g'): ('okio.sink', 'sink', 'okio.Okio', 'sink'),
 ('n96', 'a'): ('okio.buffer', 'buffer', 'okio.Okio', 'buffer'),
 ('DisposableExtensions', 'addTo'): ('io.reactivex.rxkotlin.addTo', 'addTo', 'io.reactivex.rxkotlin.DisposableKt', 'addTo'),
}
# Kotlin readable ext-function renames (name -> real name), when imported from unnamed
FUNREN = {'addDisposable': 'addTo', 'addDisposableTo': 'addTo', 'launchJob': 'launch', 'wrapChannel': 'asFlow', 'consumeAll': 'collect'}

AX = {
 'androidx.fragment.app.d': 'androidx.fragment.app.FragmentActivity',
 'androidx.fragment.app.r': 'androidx.fragment.app.FragmentStatePagerAdapter',
 'androidx.room.w0': 'androidx.room.RoomSQLiteQuery', 'androidx.room.z0': 'androidx.room.SharedSQLiteStatement',
 'androidx.room.g0': 'androidx.room.EntityInsertionAdapter', 'androidx.room.t0': 'androidx.room.RoomDatabase',
 'androidx.room.v0': 'androidx.room.RoomOpenHelper', 'androidx.room.e0': 'androidx.room.DatabaseConfiguration',
 'androidx.lifecycle.w': 'androidx.lifecycle.MutableLiveData', 'androidx.lifecycle.x': 'androidx.lifecycle.Observer',
 'androidx.lifecycle.p': 'androidx.lifecycle.LifecycleOwner', 'androidx.lifecycle.k0': 'androidx.lifecycle.ViewModelProviders',
 'androidx.lifecycle.a': 'androidx.lifecycle.AndroidViewModel', 'androidx.lifecycle.o': 'androidx.lifecycle.LifecycleObserver',
 'androidx.lifecycle.h0': 'androidx.lifecycle.ViewModel',
 'androidx.recyclerview.widget.u': 'androidx.recyclerview.widget.PagerSnapHelper',
 'androidx.activity.result.b': 'androidx.activity.result.ActivityResultLauncher',
 'com.bumptech.glide.k': 'com.bumptech.glide.RequestManager', 'com.bumptech.glide.load.a': 'com.bumptech.glide.load.DataSource',
 'com.bumptech.glide.b': 'com.bumptech.glide.Glide',
}
AX_STAT = {('androidx.room.w0', 'f'): 'acquire', ('androidx.lifecycle.k0', 'd'): 'of', ('com.bumptech.glide.b', 't'): 'with'}

def ax_pass(src, kotlin):
    masked = mask(src, kotlin)
    # fully qualified uses
    for fq, real in AX.items():
        for (c, m), new in AX_STAT.items():
            if c == fq:
                for mt in reversed(list(re.finditer(re.escape(fq) + r'\.' + m + r'\(', masked))):
                    src = src[:mt.start()] + real + '.' + new + '(' + src[mt.end():]
                masked = mask(src, kotlin)
        for mt in reversed(list(re.finditer(re.escape(fq) + r'(?![\w$])', masked))):
            ls = src.rfind('\n', 0, mt.start()) + 1
            if src.startswith('import ', ls): continue
            src = src[:mt.start()] + real + src[mt.end():]
        masked = mask(src, kotlin)
    for fq, real in AX.items():
        m = re.search(r'^import\s+' + re.escape(fq) + r'\s*(;?)\s*$', src, re.M)
        if not m: continue
        short = fq.split('.')[-1]; rs = real.split('.')[-1]
        src = src[:m.start()] + 'import ' + real + m.group(1) + src[m.end():]
        masked = mask(src, kotlin)
        for (c, mm), new in AX_STAT.items():
            if c == fq:
                for mt in reversed(list(re.finditer(r'(?<![\w.])' + short + r'\.' + mm + r'\(', masked))):
                    src = src[:mt.start()] + rs + '.' + new + '(' + src[mt.end():]
                masked = mask(src, kotlin)
        pat = r'(?<![\w.$])' + re.escape(short) + r'(?![\w$])'
        for mt in reversed(list(re.finditer(pat, masked))):
            ls = src.rfind('\n', 0, mt.start()) + 1
            if src.startswith('import ', ls): continue
            after = masked[mt.end():mt.end() + 40]
            before = masked[max(0, mt.start() - 12):mt.start()]
            ok = re.match(r'<', after) or re.search(r'(?:[:,]\s*|extends\s+|implements\s+|new\s+|\(\s*)$', before) and re.match(r'\s*[(<{,)?]|\s*$|\s+[A-Za-z_]\w*\s*[=;,)]|\s*\n', after) \
                 or (not kotlin and re.match(r'\s+[A-Za-z_]\w*\s*[=;,)]', after) and not re.search(r'\.\s*$', before))
            if not ok: continue
            src = src[:mt.start()] + rs + src[mt.end():]
        masked = mask(src, kotlin)
    return src

SAFE_READABLE = set('''CompositeDisposable DisposableBag Disposable Disposable2 Flowable Flowable2 RxFlowable RxStream
 Observable Observable2 Single RxSingle Maybe SingleSource SingleSource2 MaybeSource BackpressureStrategy BackpressureMode
 Subject EventSubject PublishEventSubject RxSubject BehaviorSubject Mapper CombineFunction Schedulers AndroidSchedulers
 UiSchedulers AppSchedulers RxAndroidSchedulers RxJavaPlugins UndeliverableException Flowables Observables HttpClient
 HttpRequest HttpResponse BufferSink BufferedSink Okio RequestOptions LoadListener LoadTarget LoadException
 StandardGifDecoder ResourcesCompat LongSparseArray SqliteStatement RxRoomHelper CursorQueryHelper ColumnIndexHelper
 EmptyResultException TableInfo SupportSqliteDatabase SupportSqliteOpenHelper RxTextView ViewClicks
 SimpleEventSubject EventRelay PublishEventRelay BehaviorEventRelay'''.split())

def mask(src, kotlin):
    """Return a copy with string/char literals and comments replaced by spaces (same length)."""
    out = list(src); i = 0; n = len(src)
    while i < n:
        c = src[i]
        if src.startswith('//', i):
            j = src.find('\n', i);  j = n if j < 0 else j
            for k in range(i, j): out[k] = ' '
            i = j; continue
        if src.startswith('/*', i):
            j = src.find('*/', i + 2); j = n if j < 0 else j + 2
            for k in range(i, j):
                if out[k] != '\n': out[k] = ' '
            i = j; continue
        if kotlin and src.startswith('"""', i):
            j = src.find('"""', i + 3); j = n if j < 0 else j + 3
            for k in range(i + 3, j - 3):
                if out[k] != '\n': out[k] = ' '
            i = j; continue
        if c == '"' or c == "'":
            j = i + 1
            while j < n and src[j] != c and src[j] != '\n':
                if src[j] == '\\': j += 1
                elif kotlin and c == '"' and src.startswith('${', j):
                    # keep template expressions visible
                    depth = 0
                    while j < n:
                        if src[j] == '{': depth += 1
                        elif src[j] == '}':
                            depth -= 1
                            if depth == 0: break
                        j += 1
                    j += 1; continue
                j += 1
            for k in range(i + 1, min(j, n)): out[k] = ' ' if src[k] != '\n' else '\n'
            i = j + 1; continue
        i += 1
    return ''.join(out)

def parse_args(m, start):
    """m: masked text, start: index just after '('. Returns (end_index_of_close_paren, [arg spans])."""
    depth = 0; i = start; args = []; a0 = start
    while i < len(m):
        c = m[i]
        if c in '([{': depth += 1
        elif c in ')]}':
            if depth == 0:
                args.append((a0, i)); return i, args
            depth -= 1
        elif c == ',' and depth == 0:
            args.append((a0, i)); a0 = i + 1
        elif c == '<' and depth == 0:
            pass
        i += 1
    return None, None

POSTFIX = re.compile(r'^[\s]*[A-Za-z_@][\w.]*')

def is_postfix(expr):
    """True when expr can take `.x()` appended without parentheses."""
    e = expr.strip()
    # top-level scan for operators / spaces outside brackets
    depth = 0; i = 0
    while i < len(e):
        c = e[i]
        if c in '([{': depth += 1
        elif c in ')]}': depth -= 1
        elif depth == 0:
            if c in ' \t\n':
                # allow whitespace before '.' or '?.' (chain on next line)
                j = i
                while j < len(e) and e[j] in ' \t\n': j += 1
                if j < len(e) and (e[j] == '.' or e.startswith('?.', j) or e[j] == '{'):
                    i = j; continue
                k = i - 1
                if e[k] in '.': i = j; continue
                return False
            if c in '+-*/%=&|^!?:<>' and not (c == '?' and e.startswith('?.', i)) and not (c == '!' and e.startswith('!!', i)):
                if c == '<' or c == '>':
                    # generic call like foo<Bar>(...) is fine; comparisons are not
                    pass
                else:
                    return False
            if c == '?' and e.startswith('?.', i): i += 2; continue
            if c == '!' and e.startswith('!!', i): i += 2; continue
        i += 1
    return True

def process(path):
    src = open(path, encoding='utf-8').read()
    kotlin = path.endswith('.kt')
    orig = src
    src = ax_pass(src, kotlin)
    pkg = re.search(r'^package\s+([\w.]+)', src, re.M)
    pkg = pkg.group(1) if pkg else ''
    in_unnamed = pkg == 'unnamed'
    semi = '' if kotlin else ';'
    imports = set(re.findall(r'^import\s+unnamed\.(\w+)\s*;?\s*$', src, re.M))
    existing = {}
    for fq in re.findall(r'^import\s+([\w.]+)\s*;?\s*$', src, re.M):
        existing.setdefault(fq.split('.')[-1], set()).add(fq)
    declared = set(re.findall(r'\b(?:class|interface|object|typealias|enum class)\s+(\w+)', src))
    masked = mask(src, kotlin)
    used = set()
    # names to handle in this file
    EXTN = set(c for c, _ in EXT)
    names = set(n for n in imports if (n in CLS or n in FUNS or n in EXTN)
                and not os.path.exists(os.path.join(ROOT, 'unnamed', n + '.kt'))
                and not os.path.exists(os.path.join(ROOT, 'unnamed', n + '.java')))
    if in_unnamed:
        for n in list(CLS) + sorted(EXTN - {'DisposableExtensions'}):
            if n not in ('kf', 'en', 'gn') and re.search(r'(?<![\w.])' + n + (r'\b' if len(n) >= 3 else r'(?=[.(<])'), masked) and not os.path.exists(os.path.join(ROOT, 'unnamed', n + '.kt')) and not os.path.exists(os.path.join(ROOT, 'unnamed', n + '.java')):
                if n[0].islower() or n not in declared:
                    if n[0].isupper():
                        if n not in SAFE_READABLE or n in existing or n in declared:
                            continue
                    names.add(n)
    for c in ('is5', 'fo'):
        if re.search(r'(?<![\w.])' + c + r'\.[a-z]\(', masked) and not os.path.exists(os.path.join(ROOT, 'unnamed', c + '.kt')):
            names.add(c)
    if not names:
        if src != orig:
            open(path, 'w', encoding='utf-8').write(src)
            return True
        return False
    add_imports = []
    fq_use = {}  # name -> text to use in body
    fq_body = set()
    for n in names:
        if n in CLS:
            fq = CLS[n]; simple = fq.split('.')[-1]
            clash = (simple in existing and fq not in existing[simple]) or (simple in declared and simple != n)
            if clash and simple != n:
                fq_use[n] = fq; fq_body.add(n)
            else:
                fq_use[n] = simple
                add_imports.append(fq)
    # 1) ext transforms (is5.a / fo.x); skipped where the file's brackets do not balance
    mk = mask(src, kotlin)
    changed = mk.count('(') == mk.count(')') and mk.count('{') == mk.count('}')
    while changed:
        changed = False
        masked = mask(src, kotlin)
        for (cls, mem), (ktimp, ktname, jcls, jm) in EXT.items():
            if cls not in names: continue
            for mt in re.finditer(r'(?<![\w.])' + cls + r'\.' + mem + r'\(', masked):
                end, args = parse_args(masked, mt.end())
                if end is None: continue
                texts = [src[a:b] for a, b in args]
                if cls == 'is5' and len(texts) == 1 and re.search(r'\.addTo\([^()]*\)\s*$', texts[0]):
                    src = src[:mt.start()] + texts[0].strip() + src[end + 1:]
                    changed = True
                    break
                if cls in ('is5', 'DisposableExtensions') and len(texts) != 2:
                    continue
                if cls == 'fo' and not (len(texts) == 1 or (len(texts) >= 3 and texts[-1].strip() == 'null')):
                    continue
                if any(not t.strip() for t in texts):
                    continue
                if kotlin and len(texts) >= 3 and texts[-1].strip() == 'null' and re.fullmatch(r'\s*\d+\s*', texts[-2]):
                    msk = int(texts[-2]); params = texts[1:-2]
                    texts = [texts[0]] + [a for i, a in enumerate(params) if not (msk >> i) & 1]
                if kotlin:
                    recv = texts[0]
                    lead = recv[:len(recv) - len(recv.lstrip())]
                    recv_s = recv.strip()
                    if not is_postfix(recv_s): recv_s = '(' + recv_s + ')'
                    rest = ','.join(texts[1:]).strip()
                    rep = lead + recv_s + '.' + ktname + '(' + rest + ')' if False else recv_s + '.' + ktname + '(' + rest + ')'
                    if ktimp not in add_imports: add_imports.append(ktimp)
                else:
                    rep = jcls.split('.')[-1] + '.' + jm + '(' + ','.join(texts) + ')'
                    if jcls not in add_imports: add_imports.append(jcls)
                src = src[:mt.start()] + rep + src[end + 1:]
                changed = True
                break
            if changed: break
    masked = mask(src, kotlin)
    # 2) special exact texts
    for a, b in list(SPECIAL.items()) + (list(KT_ONLY.items()) if kotlin else []):
        cls = a.split('.')[0]
        if cls not in names: continue
        for mt in reversed(list(re.finditer(r'(?<![\w.])' + re.escape(a), masked))):
            src = src[:mt.start()] + b + src[mt.end():]
        masked = mask(src, kotlin)
    # 3) static members and nested
    for (cls, mem), new in list(STAT.items()) + list(NESTED.items()):
        if cls not in names and not (cls == 'RxJavaPlugins' and 'RxJavaPlugins' in imports): continue
        for mt in reversed(list(re.finditer(r'(?<![\w.])' + cls + r'(\s*)\.(\s*)' + re.escape(mem) + r'(?![\w])', masked))):
            src = src[:mt.start()] + cls + mt.group(1) + '.' + mt.group(2) + new + src[mt.end():]
        masked = mask(src, kotlin)
    # 4) class tokens
    for n in names:
        if n not in CLS: continue
        use = fq_use[n]
        if use == n: continue
        pat = r'(?<![\w.$])' + re.escape(n) + r'(?![\w$])'
        for mt in reversed(list(re.finditer(pat, masked))):
            # skip import lines
            ls = src.rfind('\n', 0, mt.start()) + 1
            if src.startswith('import ', ls): continue
            # skip named arguments / declarations like `val en =`, `en:` params
            after = masked[mt.end():mt.end() + 3]
            before = masked[max(0, mt.start() - 4):mt.start()]
            after2 = masked[mt.end():mt.end() + 40]
            before2 = masked[max(0, mt.start() - 8):mt.start()]
            if len(n) <= 2 and not re.match(r'\s*[.<(?>,){\]]', after) and not re.search(r'[:<,(]\s*$|is\s$|as\s$|as\?\s$', before) \
                    and not (not kotlin and re.match(r'\s+[A-Za-z_]\w*\s*[=;,)]', after2)) and not re.search(r'new\s+$|throws\s+$|extends\s+$|implements\s+$', before2):
                continue
            src = src[:mt.start()] + use + src[mt.end():]
        masked = mask(src, kotlin)
    # 5) kotlin fun renames
    if kotlin:
        for n in names:
            if n in FUNREN:
                for mt in reversed(list(re.finditer(r'\.' + n + r'(?=\s*[({])', masked))):
                    src = src[:mt.start()] + '.' + FUNREN[n] + src[mt.end():]
                masked = mask(src, kotlin)
        if 'newCoroutineScope' in names:
            for mt in reversed(list(re.finditer(r'(?<![\w.])newCoroutineScope\(', masked))):
                src = src[:mt.start()] + 'CoroutineScope(' + src[mt.end():]
            masked = mask(src, kotlin)
        for n in names:
            if n in FUNS and FUNS[n] not in add_imports: add_imports.append(FUNS[n])
    # 6) imports: replace `import unnamed.X` lines in place; add the rest
    lines = src.split('\n')
    placed = set()
    def imp_line(fq):
        return 'import ' + fq + semi
    for i, l in enumerate(lines):
        m = re.match(r'^import\s+unnamed\.(\w+)\s*;?\s*$', l)
        if m and m.group(1) in names:
            n = m.group(1)
            target = None
            if n in fq_body:
                lines[i] = None; continue
            if n in FUNS:
                target = FUNS[n]
            elif n in CLS:
                target = CLS[n]
            elif n in EXT_FIRST:
                target = EXT_FIRST[n](add_imports)
            if target is None or target in placed or (target.split('.')[-1] in existing and target in existing.get(target.split('.')[-1], ())):
                lines[i] = None
                continue
            lines[i] = imp_line(target); placed.add(target)
    lines = [l for l in lines if l is not None]
    rest = [fq for fq in dict.fromkeys(add_imports) if fq not in placed and fq not in existing.get(fq.split('.')[-1], set())]
    if rest:
        idx = None
        for i, l in enumerate(lines):
            if l.startswith('import '): idx = i
        if idx is None:
            for i, l in enumerate(lines):
                if l.startswith('package '): idx = i; break
            ins = [''] + [imp_line(fq) for fq in rest]
        else:
            ins = [imp_line(fq) for fq in rest]
        lines[idx + 1:idx + 1] = ins
    src = '\n'.join(lines)
    if src != orig:
        open(path, 'w', encoding='utf-8').write(src)
        return True
    return False

def _is5(add):
    for fq in add:
        if fq.endswith('addTo') or fq.endswith('DisposableKt'): return fq
    return None
def _fo(add):
    for fq in add:
        if 'rxbinding3.view' in fq: return fq
    return None
def _first(cls):
    def f(add):
        for (c, m), v in EXT.items():
            if c == cls and v[0] in add: return v[0]
            if c == cls and v[2] in add: return v[2]
        return None
    return f
EXT_FIRST = {c: _first(c) for c, _ in EXT}

n = 0
for f in FILES:
    try:
        if process(f): n += 1
    except Exception as e:
        print('ERR', f, e, file=sys.stderr)
print('changed', n)
