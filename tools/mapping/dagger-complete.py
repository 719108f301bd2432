#!/usr/bin/env python3
"""Completes hand-kept Dagger Factory / MembersInjector classes that lack get() / injectMembers():
adds one Provider field per parameter of their static provide/inject methods, the constructor,
the interface method and create(), in the form dagger generates. Run from src/main/java on files."""
import re, sys

PRIM = {'int': 'Integer', 'long': 'Long', 'boolean': 'Boolean', 'float': 'Float', 'double': 'Double',
        'short': 'Short', 'byte': 'Byte', 'char': 'Character'}


def split_params(s):
    out, depth, cur = [], 0, ''
    for ch in s:
        if ch == '<': depth += 1
        if ch == '>': depth -= 1
        if ch == ',' and depth == 0:
            out.append(cur.strip()); cur = ''
        else:
            cur += ch
    if cur.strip(): out.append(cur.strip())
    res = []
    for p in out:
        p = re.sub(r'@\w+(\([^)]*\))?\s*', '', p).replace('final ', '').strip()
        m = re.match(r'(.+?)\s+(\w+)$', p)
        if not m: return None
        res.append((m.group(1).strip(), m.group(2)))
    return res


def static_methods(body):
    # public static <ret> name(params) {
    return [(m.group(1).strip(), m.group(2), m.group(3)) for m in re.finditer(
        r'public static (?:<[^>]+>\s*)?([\w.<>\[\], ?]+?)\s+(\w+)\s*\(([^)]*)\)\s*(?:throws [\w., ]+)?\s*\{', body)]


def boxed(t):
    return PRIM.get(t, t)


def fname(n):
    return n + 'Provider'


def complete(path):
    t = open(path, encoding='utf-8').read()
    m = re.search(r'public (?:final )?class (\w+)(<[^>{]*>)? implements (Factory|MembersInjector)<(.+?)>\s*\{', t)
    if not m: return 'no class'
    cls, kind, target = m.group(1), m.group(3), m.group(4).strip()
    if kind == 'Factory' and re.search(r'\bpublic [\w.<>, ?]+ get\(\)', t): return 'has get'
    if kind == 'MembersInjector' and re.search(r'\bvoid injectMembers\(', t): return 'has injectMembers'
    if re.search(r'\b' + cls + r'\s*\(', t[m.end():]): return 'has constructor'
    if m.group(2): return 'generic'
    sms = static_methods(t)
    if kind == 'Factory':
        cands = [s for s in sms if s[0] == target]
        if len(cands) != 1: return 'factory: %d candidates' % len(cands)
        ret, name, ps = cands[0]
        params = split_params(ps)
        if params is None: return 'params?'
        deps = params
        call = '%s(%s)' % (name, ', '.join(fname(n) + '.get()' for _, n in params))
    else:
        injs = [s for s in sms if s[0] == 'void']
        if not injs: return 'no inject methods'
        deps, calls = [], []
        parsed = [(name, split_params(ps)) for ret, name, ps in injs]
        if any(p is None or not p or p[0][0] != target for _, p in parsed): return 'inject params?'
        names = [n for _, p in parsed for _, n in p[1:]]
        if len(names) != len(set(names)):
            # one parameter name stands for several values: name each after its method
            parsed = [(name, [p[0]] + [(tp, re.sub(r'^(inject|set)', '', name)[:1].lower() + re.sub(r'^(inject|set)', '', name)[1:]
                                       + (str(i) if len(p) > 2 else '')) for i, (tp, n) in enumerate(p[1:])]) for name, p in parsed]
        for name, params in parsed:
            for tp, n in params[1:]:
                if n not in [d[1] for d in deps]: deps.append((tp, n))
                elif dict((b, a) for a, b in deps)[n] != tp: return 'name clash'
            calls.append('%s(instance%s);' % (name, ''.join(', ' + fname(n) + '.get()' for _, n in params[1:])))
    mi = re.search(r'\n( +)\S', t[m.end():])
    ind = mi.group(1) if mi and len(mi.group(1)) in (2, 4) else '    '
    lines = []
    for tp, n in deps:
        lines.append('%sprivate final Provider<%s> %s;\n' % (ind, boxed(tp), fname(n)))
    if deps: lines.append('\n')
    sig = ', '.join('Provider<%s> %s' % (boxed(tp), fname(n)) for tp, n in deps)
    lines.append('%spublic %s(%s) {\n' % (ind, cls, sig))
    for tp, n in deps:
        lines.append('%s%sthis.%s = %s;\n' % (ind, ind, fname(n), fname(n)))
    lines.append('%s}\n\n' % ind)
    lines.append('%s@Override\n' % ind)
    if kind == 'Factory':
        lines.append('%spublic %s get() {\n%s%sreturn %s;\n%s}\n\n' % (ind, target, ind, ind, call, ind))
    else:
        lines.append('%spublic void injectMembers(%s instance) {\n' % (ind, target))
        for c in calls: lines.append('%s%s%s\n' % (ind, ind, c))
        lines.append('%s}\n\n' % ind)
    lines.append('%spublic static %s create(%s) {\n%s%sreturn new %s(%s);\n%s}\n\n' % (
        ind, cls, sig, ind, ind, cls, ', '.join(fname(n) for _, n in deps), ind))
    t = t[:m.end()] + '\n' + ''.join(lines) + t[m.end():].lstrip('\n')
    if deps and 'import javax.inject.Provider;' not in t and not re.search(r'import \w[\w.]*\.Provider;', t):
        t = re.sub(r'(package [\w.]+;\n)', r'\1\nimport javax.inject.Provider;\n', t, count=1)
    open(path, 'w', encoding='utf-8').write(t)
    return 'done'


if __name__ == '__main__':
    import collections
    c = collections.Counter()
    for p in sys.argv[1:]:
        r = complete(p); c[r] += 1
        if r != 'done': print(p, r)
    print(c)
