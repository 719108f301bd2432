#!/usr/bin/env python3
"""Obfuscated instance calls along RxJava chains whose start type is known (MAPPING.md tables)."""
import os
import re, sys
ARGS = sys.argv[1:]
g = {}
sys.argv = ['x', '/tmp']
exec(compile(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'map.py')).read().split('\nn = 0\nfor f in FILES')[0], 'p1map', 'exec'), g)
mask = g['mask']
O, F, S, M, X = 'O', 'F', 'S', 'M', None
T = {
 O: {'o': ('concatMap', O), 'w': ('distinctUntilChanged', O), 'E': ('doOnNext', O), 'K': ('filter', O),
     'M': ('firstElement', M), 'N': ('flatMap', O), 'S': ('flatMapMaybe', O), 'U': ('flatMapSingle', O),
     'g0': ('map', O), 'i0': ('observeOn', O), 'r0': ('share', O), 'u0': ('skip', O), 'v0': ('subscribe', X),
     'w0': ('subscribe', X), 'x0': ('subscribe', X), 'A0': ('subscribeOn', O), 'D0': ('take', O),
     'E0': ('throttleFirst', O), 'N0': ('toFlowable', F), 'O0': ('toList', S), 'Q0': ('withLatestFrom', O),
     'c': ('subscribe', X)},
 F: {'A': ('distinctUntilChanged', F), 'I': ('doOnNext', F), 'Q': ('filter', F), 'S': ('firstElement', M),
     'X': ('flatMapMaybe', F), 'Z': ('flatMapSingle', F), 'j0': ('map', F), 'l0': ('observeOn', F),
     'r0': ('onErrorResumeNext', F), 'C0': ('share', F), 'F0': ('subscribe', X), 'G0': ('subscribe', X),
     'H0': ('subscribe', X), 'L0': ('subscribeOn', F), 'O0': ('switchMap', F), 'R0': ('take', F),
     'S0': ('throttleFirst', F), 'X0': ('toList', S)},
 S: {'d': ('blockingGet', X), 'g': ('doOnError', S), 'h': ('doOnSubscribe', S), 'i': ('doOnSuccess', S),
     'm': ('flatMap', S), 'q': ('map', S), 'r': ('observeOn', S), 's': ('onErrorResumeNext', S),
     'x': ('subscribe', X), 'z': ('subscribe', X), 'B': ('subscribeOn', S), 'F': ('toMaybe', M)},
 M: {'i': ('delay', M), 'l': ('doOnComplete', M), 'n': ('doOnError', M), 'q': ('doOnSuccess', M),
     'u': ('filter', M), 'v': ('flatMap', M), 'z': ('map', M), 'A': ('observeOn', M), 'B': ('onErrorResumeNext', M),
     'H': ('subscribe', X), 'I': ('subscribe', X), 'J': ('subscribe', X), 'M': ('subscribeOn', M),
     'Q': ('toFlowable', F), 'R': ('toObservable', O)},
}
SAME = set('map filter observeOn subscribeOn doOnNext doOnError doOnSubscribe doOnComplete doOnSuccess doOnDispose doFinally take skip distinctUntilChanged throttleFirst throttleLast throttleLatest debounce share delay onErrorReturn onErrorReturnItem onErrorResumeNext retry repeat startWith mergeWith concatWith ofType cast timeout sample buffer switchMap flatMap concatMap serialize hide'.split())
READ = {'toFlowable': F, 'toObservable': O, 'firstElement': M, 'lastElement': M, 'singleElement': M, 'toMaybe': M,
        'firstOrError': S, 'singleOrError': S, 'lastOrError': S, 'toList': S, 'toSingle': S, 'count': S,
        'flatMapMaybe': None, 'flatMapSingle': None, 'switchMapSingle': None}
STARTS = [(r'\bObservable\s*\.\s*\w+\s*(?:<[^<>()]*>)?\s*[({]', O), (r'\bFlowable\s*\.\s*\w+\s*(?:<[^<>()]*>)?\s*[({]', F),
          (r'\bSingle\s*\.\s*\w+\s*(?:<[^<>()]*>)?\s*[({]', S), (r'\bMaybe\s*\.\s*\w+\s*(?:<[^<>()]*>)?\s*[({]', M),
          (r'\.(?:clicks|longClicks|focusChanges|globalLayouts)\s*\(', O)]

def skip_group(m, i):
    """m[i] is an opening bracket; return index after its match."""
    pairs = {'(': ')', '{': '}', '[': ']'}
    depth = 0
    while i < len(m):
        c = m[i]
        if c in '({[': depth += 1
        elif c in ')}]':
            depth -= 1
            if depth == 0: return i + 1
        i += 1
    return None

def after_call(m, i):
    """i points at '(' or '{' of a call; skip args and trailing lambdas."""
    while i is not None and i < len(m) and m[i] in '({':
        i = skip_group(m, i)
        if i is None: return None
        j = i
        while j < len(m) and m[j] in ' \t': j += 1
        if j < len(m) and m[j] == '{': i = j
        else: break
    return i

def walk(s, m, i, typ, edits):
    while typ is not None and i is not None:
        j = i
        while j < len(m) and m[j] in ' \t\r\n': j += 1
        nullsafe = m.startswith('?.', j) or m.startswith('!!.', j)
        if m.startswith('!!.', j): j += 2
        elif m.startswith('?.', j): j += 1
        if j >= len(m) or m[j] != '.': return
        mt = re.match(r'\.\s*(\w+)\s*(?:<[^<>()]*>)?\s*(?=[({])', m[j:])
        if not mt: return
        name = mt.group(1)
        k = j + mt.end()
        if name in T[typ]:
            real, nt = T[typ][name]
            edits.append((j + mt.start(1), j + mt.end(1), real))
            typ = nt
        elif name in SAME: pass
        elif name in READ: typ = READ[name]
        else: return
        i = after_call(m, k)

def process(path):
    s = open(path, encoding='utf-8').read()
    kotlin = path.endswith('.kt')
    m = mask(s, kotlin)
    edits = []
    for pat, typ in STARTS:
        if 'clicks' in pat and 'com.jakewharton.rxbinding3' not in s:
            continue
        for mt in re.finditer(pat, m):
            i = after_call(m, mt.end() - 1)
            walk(s, m, i, typ, edits)
    TY = {'Observable': O, 'PublishSubject': O, 'BehaviorSubject': O, 'Subject': O, 'ReplaySubject': O,
          'Flowable': F, 'Single': S, 'Maybe': M}
    decl = {}
    for mt in re.finditer(r'\b(?:val|var)\s+(\w+)\s*:\s*(Observable|PublishSubject|BehaviorSubject|Subject|ReplaySubject|Flowable|Single|Maybe)\s*<', m):
        decl.setdefault(mt.group(1), set()).add(TY[mt.group(2)])
    for mt in re.finditer(r'\b(Observable|PublishSubject|BehaviorSubject|Subject|ReplaySubject|Flowable|Single|Maybe)\s*<[^;=(){}]*>\s+(\w+)\s*[=;,)]', m):
        if not kotlin: decl.setdefault(mt.group(2), set()).add(TY[mt.group(1)])
    funs = {}
    for mt in re.finditer(r'\bfun\s+(?:<[^>]*>\s*)?(\w+)\s*\([^)]*\)\s*:\s*(Observable|PublishSubject|BehaviorSubject|Subject|Flowable|Single|Maybe)\s*<', m):
        funs.setdefault(mt.group(1), set()).add(TY[mt.group(2)])
    for name, ts in decl.items():
        if len(ts) != 1: continue
        typ = next(iter(ts))
        for mt in re.finditer(r'(?<![\w.])(?:this\.)?' + name + r'\b(?=\s*(?:\?|!!)?\.)', m):
            walk(s, m, mt.end(), typ, edits)
    for name, ts in funs.items():
        if len(ts) != 1 or name in decl: continue
        typ = next(iter(ts))
        for mt in re.finditer(r'(?<![\w.])' + name + r'\s*\(', m):
            ls = m.rfind('\n', 0, mt.start())
            if re.search(r'\bfun\s', m[ls:mt.start()]): continue
            i = after_call(m, mt.end() - 1)
            walk(s, m, i, typ, edits)
    if not edits: return False
    seen = set(); out = s
    for a, b, r in sorted(set(edits), reverse=True):
        if (a, b) in seen: continue
        seen.add((a, b)); out = out[:a] + r + out[b:]
    open(path, 'w', encoding='utf-8').write(out)
    return True

if __name__ == '__main__':
    n = 0
    for f in ARGS:
        try:
            if process(f): n += 1
        except Exception as e:
            print('ERR', f, e, file=sys.stderr)
    print('changed', n)
