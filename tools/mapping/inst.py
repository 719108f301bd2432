#!/usr/bin/env python3
"""Instance calls on receivers whose RxJava type is declared in the same file (see MAPPING.md)."""
import os
import re, sys
ARGS = sys.argv[1:]
import importlib.util
spec = importlib.util.spec_from_file_location('m', os.path.join(os.path.dirname(os.path.abspath(__file__)), 'map.py'))
src_m = open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'map.py')).read().split('\nn = 0\nfor f in FILES')[0]
g = {}
sys.argv = ['x', '/tmp']
exec(compile(src_m, 'p1map', 'exec'), g)
mask = g['mask']

SUBJ = r'(?:PublishSubject|BehaviorSubject|Subject|ReplaySubject)'
RULES = {
 'subject': [(r'\.d\(', '.onNext('), (r'\.c\(', '.subscribe('), (r'\.Z0\(\)', '.hasObservers()')],
 'behavior': [(r'\.Y0\(\)', None)],
 'composite': [(r'\.d\(\)', '.dispose()'), (r'\.b\(', '.add(')],
 'disposable': [(r'\.f\(\)', '.isDisposed()' ), (r'\.d\(\)', '.dispose()')],
}
def kinds_for(t):
    if re.fullmatch(r'BehaviorSubject', t): return ['subject', 'behavior']
    if re.fullmatch(SUBJ, t): return ['subject']
    if t == 'CompositeDisposable': return ['composite']
    if t == 'Disposable': return ['disposable']
    return []

def process(path):
    s = open(path, encoding='utf-8').read(); orig = s
    kotlin = path.endswith('.kt')
    m = mask(s, kotlin)
    decl = {}
    # Kotlin: val/var name: Type<..>  |  val name = Type.create...  | val name = CompositeDisposable()
    for mt in re.finditer(r'\b(?:val|var)\s+(\w+)\s*:\s*(' + SUBJ + r'|CompositeDisposable|Disposable)\b\??', m):
        decl[mt.group(1)] = mt.group(2)
    for mt in re.finditer(r'\b(?:val|var)\s+(\w+)\s*=\s*(PublishSubject|BehaviorSubject)\.create', m):
        decl.setdefault(mt.group(1), mt.group(2))
    for mt in re.finditer(r'\b(?:val|var)\s+(\w+)\s*=\s*CompositeDisposable\(\)', m):
        decl.setdefault(mt.group(1), 'CompositeDisposable')
    # Java fields / locals: Type<..> name [=;]
    for mt in re.finditer(r'\b(' + SUBJ + r'|CompositeDisposable|Disposable)\b(?:<[^;=(){}]*>)?\s+(\w+)\s*[=;]', m):
        decl.setdefault(mt.group(2), mt.group(1))
    # names declared twice with different types are skipped
    for name, t in decl.items():
        others = set(re.findall(r'\b(?:val|var)\s+' + name + r'\s*:\s*(\w+)', m))
        if others - {t}: continue
        for k in kinds_for(t):
            for pat, rep in RULES[k]:
                full = r'(?<![\w.])(?:this\.)?' + name + r'(\?|!!)?' + pat
                for mt in reversed(list(re.finditer(full, m))):
                    text = s[mt.start():mt.end()]
                    if rep is None:
                        r2 = '.value' if kotlin else '.getValue()'
                        new = re.sub(r'\.Y0\(\)$', r2, text)
                    else:
                        new = re.sub(pat + '$', rep, text)
                    s = s[:mt.start()] + new + s[mt.end():]
                m = mask(s, kotlin)
    if s != orig:
        open(path, 'w', encoding='utf-8').write(s); return True
    return False

if __name__ == '__main__':
    n = 0
    for f in ARGS:
        try:
            if process(f): n += 1
        except Exception as e:
            print('ERR', f, e, file=sys.stderr)
    print('changed', n)
