#!/usr/bin/env python3
"""Obfuscated Glide calls along chains from Glide.with / RequestManager / RequestOptions (MAPPING.md)."""
import os
import re, sys
ARGS = sys.argv[1:]
g = {}
sys.argv = ['x', '/tmp']
exec(compile(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'chain.py')).read().split("\nif __name__ == '__main__':")[0], 'p1chain', 'exec'), g)
mask, after_call = g['mask'], g['after_call']
RM, RB, RO, X = 'RM', 'RB', 'RO', None
OPT = {'a': 'apply', 'c': 'centerCrop', 'j': 'diskCacheStrategy', 'l': 'downsample', 'm': 'error', 'p': 'frame',
       'n0': 'signature', 'p0': 'skipMemoryCache'}
T = {RM: {'i': ('asBitmap', RB), 'o': ('asGif', RB), 't': ('load', RB), 'v': ('load', RB)},
     RB: dict({k: (v, RB) for k, v in OPT.items()}, **{'N0': ('load', RB), 'toFlowable': ('load', RB), 'I0': ('into', X), 'F0': ('into', X), 'K0': ('listener', RB)}),
     RO: {k: (v, RO) for k, v in OPT.items()}}
SAME = set('load apply placeholder error override centerCrop fitCenter centerInside circleCrop transform thumbnail priority signature diskCacheStrategy skipMemoryCache listener addListener dontAnimate dontTransform transition format timeout frame downsample decode encodeQuality sizeMultiplier useAnimationPool optionalCenterCrop'.split())
TOB = {'asBitmap': RB, 'asGif': RB, 'asDrawable': RB, 'asFile': RB, 'load': RB}

def walk(m, i, typ, edits):
    while typ is not None and i is not None:
        j = i
        while j < len(m) and m[j] in ' \t\r\n': j += 1
        if m.startswith('!!.', j): j += 2
        elif m.startswith('?.', j): j += 1
        if j >= len(m) or m[j] != '.': return
        mt = re.match(r'\.\s*(\w+)\s*(?:<[^<>()]*>)?\s*(?=[({])', m[j:])
        if not mt: return
        name = mt.group(1); k = j + mt.end()
        if name in T[typ]:
            real, nt = T[typ][name]
            edits.append((j + mt.start(1), j + mt.end(1), real)); typ = nt
        elif typ == RM and name in TOB: typ = TOB[name]
        elif typ != RM and name in SAME: pass
        else: return
        i = after_call(m, k)

def process(path):
    s = open(path, encoding='utf-8').read()
    if 'glide' not in s.lower(): return False
    kotlin = path.endswith('.kt')
    m = mask(s, kotlin)
    edits = []
    for mt in re.finditer(r'\bGlide\s*\.\s*with\s*\(', m):
        walk(m, after_call(m, mt.end() - 1), RM, edits)
    for mt in re.finditer(r'\bRequestOptions\s*(?:\.\s*\w+\s*)?\(', m):
        walk(m, after_call(m, mt.end() - 1), RO, edits)
    names = set()
    for mt in re.finditer(r'\b(\w+)\s*:\s*(?:com\.bumptech\.glide\.)?RequestManager\b', m): names.add(mt.group(1))
    for mt in re.finditer(r'\b(?:com\.bumptech\.glide\.)?RequestManager\s+(\w+)\s*[=;,)]', m): names.add(mt.group(1))
    for n in names:
        for mt in re.finditer(r'(?<![\w.])(?:this\.)?' + n + r'\b(?=\s*(?:\?|!!)?\.)', m):
            walk(m, mt.end(), RM, edits)
    if not edits: return False
    out = s
    for a, b, r in sorted(set(edits), reverse=True):
        out = out[:a] + r + out[b:]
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
