#!/usr/bin/env python3
"""Mends obfuscated library calls at the places a compile log names (Unresolved reference), by the receiver.
Run from the project root: python3 tools/mapping/fix-at-errors.py <file with the [ERROR] lines> [only these paths]"""
import re,sys,collections,os
FM=r'(?:[Ff]ragmentManager|requireFragmentManager\(\)|parentFragmentManager|childFragmentManager|supportFragmentManager)(?:\?|!!)?\.$'
RV=r'(?:[Rr]ecycler\w*|\w*[Ll]ist|rv\w*|rc\w*|\w*RecyclerView>\([^()]*\))(?:\?|!!)?\.$'
LM=r'(?:[Ll]ayoutManager|manager|Manager\)?|\blm|\blayout)(?:\?|!!)?\.$'
ADAPTER_FILE=re.compile(r'RecyclerView\.Adapter|BaseListAdapter|ListAdapter<')
RULES=[
 # name, prefix regex (end of text before token), suffix regex (at token), replacement, import, file-condition
 ('a1', FM, r'a1\(\)', 'popBackStack()', None, None),
 ('c1', FM, r'c1\(\)', 'popBackStackImmediate()', None, None),
 ('k0', FM, r'k0\(', 'findFragmentByTag(', None, None),
 ('n', FM, r'n\(\)', 'beginTransaction()', None, None),
 ('i', FM, r'i \{', 'addOnBackStackChangedListener {', None, None),
 ('p0', FM, r'p0\(\)', 'backStackEntryCount', None, None),
 ('g0', FM, r'g0\(\)', 'executePendingTransactions()', None, None),
 ('d0', r'RecyclerView\.$', r'd0\b', 'ViewHolder', None, None),
 ('a0', r'RecyclerView\.$', r'a0\b', 'State', None, None),
 ('o', r'RecyclerView\.$', r'o\(\)', 'ItemDecoration()', None, None),
 ('f0', r'parent\.$', r'f0\(', 'getChildAdapterPosition(', None, None),
 ('W2', LM, r'W2\(\)', 'spanCount', None, None),
 ('Z1', LM, r'Z1\(\)', 'findFirstVisibleItemPosition()', None, None),
 ('c2', LM, r'c2\(\)', 'findLastVisibleItemPosition()', None, None),
 ('V1', LM, r'V1\(\)', 'findFirstCompletelyVisibleItemPosition()', None, None),
 ('g', r'adapter(?:\?|!!)?\.$', r'g\(\)', 'itemCount', None, None),
 ('m', r'adapter(?:\?|!!)?\.$', r'm\(\)', 'notifyDataSetChanged()', None, None),
 ('n', r'^\s*$', r'n\(', 'notifyItemChanged(', None, ADAPTER_FILE),
 ('C', r'^\s*$', r'C\(true\)', 'setHasStableIds(true)', None, ADAPTER_FILE),
 ('h', RV, r'h\(', 'addItemDecoration(', None, None),
 ('l', RV, r'l\(object : RecyclerView\.OnScrollListener', 'addOnScrollListener(object : RecyclerView.OnScrollListener', None, None),
 ('m1', r'\.$', r'm1\(', 'scrollToPosition(', None, None),
 ('u1', r'\.$', r'u1\(', 'smoothScrollToPosition(', None, None),
 ('q1', r'\.$', r'q1\(', 'smoothScrollBy(', None, None),
 ('k', r'(?:[Hh]older|\bit|position|vh)\.$', r'k\(\)', 'adapterPosition', None, None),
 ('l', r'(?:[Hh]older|reference)\.$', r'l\(\)', 'layoutPosition', None, None),
 ('k', r'(?:LiveData|liveData|Data)(?:\?|!!)?\.$', r'k\(', 'postValue(', None, None),
 ('m', r'(?:LiveData|liveData)(?:\?|!!)?\.$', r'm\(', 'setValue(', None, None),
 ('g', r'\.$', r'g\((?=viewLifecycleOwner|this\b|owner|lifecycleOwner)', 'observe(', None, None),
 ('W0', r'(?:PublishSubject|BehaviorSubject)\.$', r'W0\b', 'create', None, None),
 ('X0', r'BehaviorSubject\.$', r'X0\b', 'createDefault', None, None),
 ('Y0', r'\.$', r'Y0\(\)', 'value', None, None),
 ('Z0', r'\.$', r'Z0\(\)', 'hasObservers()', None, None),
 ('N0', r'\.$', r'N0\(BackpressureStrategy', 'toFlowable(BackpressureStrategy', None, None),
 ('B', r'\.$', r'B\((?=(?:Android)?Schedulers\.)', 'subscribeOn(', None, None),
 ('G0', r'\.$', r'G0\((?=\d+L?, *TimeUnit)', 'throttleLatest(', None, None),
 ('G0', r'\.$', r'G0 \{', 'subscribe {', None, None),
 ('Q', r'\.$', r'Q(?= ?\{|\(::|\(List)', 'filter', None, None),
 ('K', r'\.$', r'K(?= ?\{|\(::)', 'filter', None, None),
 ('E', r'\.$', r'E(?= ?\{|\(::)', 'doOnNext', None, None),
 ('I', r'\.$', r'I(?= ?\{|\(::)', 'doOnNext', None, None),
 ('J', r'\.$', r'J(?=\(\{|\(\s*$|\(::)', 'subscribe', None, None),
 ('x0', r'\.$', r'x0\(', 'subscribe(', None, None),
 ('w0', r'\.$', r'w0\(', 'subscribe(', None, None),
 ('H0', r'\.$', r'H0\((?=\{|::|\s*$)', 'subscribe(', None, None),
 ('z', r'\.$', r'z\((?=\{|::|\s*$)', 'subscribe(', None, None),
 ('l', r'\)\.$', r'l\(\)', 'subscribe()', None, None),
 ('l', r'^\s*\.$', r'l\(\)', 'subscribe()', None, None),
 ('d', r'Schedulers\.$', r'd\(\)', 'single()', None, None),
 ('c', r'(?<!Android)Schedulers\.$', r'c\(\)', 'io()', None, None),
 ('a', r'ResourcesCompat\.$', r'a\(', 'getDrawable(', None, None),
 ('a', r'\.of\(.*\)\.$', r'a\((?=\w+::class\.java\))', 'get(', None, None),
 ('a', r'\.$', r'a\((?=(?:disposables|compositeDisposable|disposable|viewDisposables|\w*[Dd]isposables?|\w*Bag)\))', 'addTo(', 'io.reactivex.rxkotlin.addTo', None),
 ('a', r'\.$', r'a\((?=object : FlowCollector)', 'collect(', None, None),
 ('d', r'(?:Subject|subject|Relay|relay)(?:\?|!!)?\.$', r'd\(', 'onNext(', None, None),
 ('d', r'(?:Subject|subject|Relay|relay)::$', r'd\b', 'onNext', None, None),
 ('a', r'\bresponse\.$', r'a\(\)', 'body()', None, None),
 ('b', r'\bresponse\.$', r'b\(\)', 'code()', None, None),
 ('f', r'\bresponse\.$', r'f\(\)', 'isSuccessful', None, None),
 ('g', r'\bresponse\.$', r'g\(\)', 'message()', None, None),
 ('c', r'(?:[Gg]ifDecoder|decoder)\.$', r'c\(\)', 'advance()', None, re.compile('GifDecoder')),
 ('d', r'(?:[Gg]ifDecoder|decoder)\.$', r'd\(\)', 'frameCount', None, re.compile('GifDecoder')),
 ('e', r'(?:[Gg]ifDecoder|decoder)\.$', r'e\(\)', 'nextDelay', None, re.compile('GifDecoder')),
 ('b', r'(?:[Gg]ifDecoder|decoder)\.$', r'b\(\)', 'nextFrame', None, re.compile('GifDecoder')),
 ('g', r'(?:[Gg]ifDecoder|decoder)\.$', r'g\(\)', 'resetFrameIndex()', None, re.compile('GifDecoder')),
 ('c', r'(?:transaction|tx|ft)\.$', r'c\(', 'add(', None, None),
 ('c', r'^\s*$', r'c\((?=R\.id\.)', 'add(', None, None),
 ('c', r'^\s*\.$', r'c\((?=\w+\.\w+\.id, )', 'add(', None, None),
 ('g', r'(?:transaction|tx|ft)\.$', r'g\(', 'addToBackStack(', None, None),
 ('g', r'^\s*$', r'g\((?="[^"]*"\)\s*$)', 'addToBackStack(', None, None),
 ('i', r'^\s*\}\.$', r'i\(\)', 'commit()', None, None),
 ('c', r'\.$', r'c\((?=(?:\w*(?:Subject|Relay|subject|relay|Clicks|clicks|Swipes|swipes|Events|events)\w*|this|this@\w+\.\w+)\))', 'subscribe(', None, None),
 ('c', r'lifecycle\.$', r'c\(', 'removeObserver(', None, None),
 ('d', r'(?:\]|\))(?:\?|!!)\.$', r'd\(', 'onNext(', None, re.compile(r'Subject<|Subject\.create|BehaviorSubject')),
 ('d', r'(?:Subjects\[\w+\]|Changes|Toggles|Requests|Positions)(?:\?|!!)?\.$', r'd\(', 'onNext(', None, None),
 ('d', r'^\s*\.$', r'd\(\)', 'blockingGet()', None, None),
 ('d', r'\}\.$', r'd\(\)', 'blockingGet()', None, None),
 ('d', r'\.load\([^()]*(?:\([^()]*\))?[^()]*\)\.$', r'd\(\)', 'centerInside()', None, None),
 ('e', r'\.$', r'e\((?=\d+L?, *TimeUnit|\w+(?:\.\w+)?, *TimeUnit)', 'delay(', None, None),
 ('k', r'\.$', r'k\((?=(?:Android)?Schedulers\.)', 'observeOn(', None, None),
 ('l0', r'\.$', r'l0\((?=(?:Android)?Schedulers\.)', 'observeOn(', None, None),
 ('M', r'\.$', r'M\((?=(?:Android)?Schedulers\.)', 'subscribeOn(', None, None),
 ('M', r'\bsink\.$', r'M\(', 'writeAll(', None, None),
 ('e0', r'Flowable\s*\.$', r'e0\(', 'interval(', None, None),
 ('e0', r'^\s*\.$', r'e0\(', 'interval(', None, None),
 ('d0', r'Observable\s*\.$', r'd0\(', 'interval(', None, None),
 ('d1', r'Flowable\.$', r'd1\(', 'zip(', None, None),
 ('E0', r'\.$', r'E0\((?=\d+L?, *TimeUnit)', 'throttleFirst(', None, None),
 ('H0', r'\.$', r'H0\((?=\d+L?, *TimeUnit)', 'throttleWithTimeout(', None, None),
 ('U0', r'\.$', r'U0\((?=\d+L?, *TimeUnit)', 'throttleLatest(', None, None),
 ('A2', r'(?:LinearLayoutManager\)|lm|layoutManager)(?:\?|!!)?\.$', r'A2\(', 'scrollToPositionWithOffset(', None, None),
 ('d1', r'layoutManager(?:\?|!!)?\.$', r'd1\(\)', 'onSaveInstanceState()', None, None),
 ('c1', r'layoutManager(?:\?|!!)?\.$', r'c1\(', 'onRestoreInstanceState(', None, None),
 ('d', r'^\s*$', r'd\((?="[^"]*"\) \{)', 'setNegativeButton(', None, None),
 ('e', r'^\s*\.?$', r'e\((?="[^"]*"\) \{)', 'setPositiveButton(', None, None),
 ('a', r'super\.$', r'a\((?=recyclerView, newState\))', 'onScrollStateChanged(', None, None),
 ('W0', r'^\s*\.$', r'W0\b', 'create', None, None),
 ('h0', r'\brv(?:\.|::)$', r'h0\b', 'getChildLayoutPosition', None, None),
 ('g0', r'\.$', r'g0\((?=ColorDrawable|R\.drawable|\w+Drawable)', 'placeholder(', None, None),
 ('g0', r'\.$', r'g0(?= ?\{|\(::)', 'map', None, None),
 ('N', r'[Pp]ager(?:\?|!!)?\.$', r'N\(', 'setCurrentItem(', None, None),
 ('c', r'[Pp]ager(?:\?|!!)?\.$', r'c\(object : ViewPager\.j', 'addOnPageChangeListener(object : ViewPager.OnPageChangeListener', None, None),
 ('S', r'^\s*\.$', r'S\(\)', 'firstElement()', None, None),
 ('i', r'^\s*\.$', r'i \{', 'doOnSuccess {', None, None),
 ('U', r'\.$', r'U \{', 'flatMapSingle {', None, None),
 ('X', r'\.$', r'X \{', 'flatMapMaybe {', None, None),
 ('B', r'\.$', r'B(?= \{ *\w+, *\w+ *->)', 'distinctUntilChanged', None, None),
]
DCS={'a':'ALL','b':'AUTOMATIC','c':'DATA','d':'NONE','e':'RESOURCE'}
R=re.compile(r"build-src/(\S+?\.kt):(\d+):(\d+) Unresolved reference '([^']*)'")
errs=collections.defaultdict(set)
for l in open(sys.argv[1]):
    m=R.search(l)
    if m: errs[m.group(1)].add((int(m.group(2)),int(m.group(3)),m.group(4)))
only=set(sys.argv[2:])
stats=collections.Counter(); changed=0
for f,locs in errs.items():
    if only and f not in only: continue
    p='src/main/java/'+f
    if not os.path.exists(p): continue
    src=open(p).read(); lines=src.split('\n'); imports=set(); any_change=False
    for ln,col,name in sorted(locs, key=lambda x:(x[0],-x[1])):
        line=lines[ln-1]; pre=line[:col-1]; suf=line[col-1:]
        if not suf.startswith(name): continue
        if name in DCS and pre.endswith('DiskCacheStrategy.'):
            lines[ln-1]=pre+DCS[name]+suf[len(name):]; stats['DCS']+=1; any_change=True; continue
        for rn,pr,sr,rep,imp,cond in RULES:
            if rn!=name: continue
            if cond is not None and not cond.search(src): continue
            if not re.search(pr+('' if pr.endswith('$') else '$'), pre): continue
            m=re.match(sr, suf)
            if not m: continue
            lines[ln-1]=pre+rep+suf[m.end():]; stats[name+'->'+rep.split('(')[0]]+=1; any_change=True
            if imp: imports.add(imp)
            break
    if any_change:
        out='\n'.join(lines)
        for imp in imports:
            if not re.search(r'^import '+re.escape(imp)+r'$', out, re.M):
                out=re.sub(r'^(package [\w.]+\n)', r'\1\nimport '+imp+'\n', out, count=1, flags=re.M) if not re.search(r'^import ', out, re.M) else re.sub(r'^(import [^\n]+\n)', r'\1import '+imp+'\n', out, count=1, flags=re.M)
        open(p,'w').write(out); changed+=1
print('files changed',changed)
for k,v in stats.most_common(): print(v,k)
