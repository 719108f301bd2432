#!/usr/bin/env python3
"""Chains that start at a member whose RxJava type is declared once across the tree (name unique)."""
import re, sys, os, collections
ARGS = sys.argv[1:]
g = {}
sys.argv = ['x', '/tmp']
exec(compile(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'chain.py')).read().split("\nif __name__ == '__main__':")[0], 'p1chain', 'exec'), g)
mask, after_call, walk = g['mask'], g['after_call'], g['walk']
O, F, S, M = 'O', 'F', 'S', 'M'
TY = {'Observable': O, 'PublishSubject': O, 'BehaviorSubject': O, 'Subject': O, 'ReplaySubject': O,
      'Flowable': F, 'Single': S, 'Maybe': M}
types = collections.defaultdict(set)
for f in ARGS:
    if not f.endswith('.kt'): continue
    t = open(f, encoding='utf-8', errors='replace').read()
    for mt in re.finditer(r'\b(?:val|var)\s+(\w+)\s*:\s*([\w.]+)', t):
        types[('v', mt.group(1))].add(TY.get(mt.group(2).split('.')[-1], '?'))
    for mt in re.finditer(r'\bfun\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)\s*\([^)]*\)\s*:\s*([\w.]+)', t):
        types[('f', mt.group(1))].add(TY.get(mt.group(2).split('.')[-1], '?'))
    for mt in re.finditer(r'\bfun\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)\s*\([^)]*\)\s*(?:\{|=)', t):
        types[('f', mt.group(1))].add('?')
vals = {n: next(iter(ts)) for (k, n), ts in types.items() if k == 'v' and len(ts) == 1 and '?' not in ts and len(n) >= 6 and ('f', n) not in types}
funs = {n: next(iter(ts)) for (k, n), ts in types.items() if k == 'f' and len(ts) == 1 and '?' not in ts and len(n) >= 6 and ('v', n) not in types}
def process(path):
    s = open(path, encoding='utf-8').read()
    kotlin = path.endswith('.kt')
    if not kotlin: return False
    m = mask(s, kotlin)
    edits = []
    for mt in re.finditer(r'(?<=[.\s(])(\w{6,})\b(?=\s*(?:\?|!!)?\.)', m):
        n = mt.group(1)
        if n in vals: walk(s, m, mt.end(), vals[n], edits)
    for mt in re.finditer(r'(?<![\w])(\w{6,})\s*\(', m):
        n = mt.group(1)
        if n in funs:
            ls = m.rfind('\n', 0, mt.start())
            if re.search(r'\bfun\s', m[ls:mt.start()]): continue
            walk(s, m, after_call(m, mt.end() - 1), funs[n], edits)
    if not edits: return False
    out = s
    for a, b, r in sorted(set(edits), reverse=True):
        out = out[:a] + r + out[b:]
    open(path, 'w', encoding='utf-8').write(out)
    return True
n = 0
for f in ARGS:
    try:
        if process(f): n += 1
    except Exception as e:
        print('ERR', f, e, file=sys.stderr)
print('changed', n, 'vals', len(vals), 'funs', len(funs))
