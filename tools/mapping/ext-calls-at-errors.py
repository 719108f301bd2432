#!/usr/bin/env python3
"""Kotlin extension functions called in the static form (dpToPx(x, ctx), setGone(view)) turned into
extension calls (x.dpToPx(ctx), view.setGone()) at the places a compile log reports
"Too many arguments for fun R.name(...)". Run from the root: python3 tools/mapping/ext-calls-at-errors.py LOG"""
import re,sys,collections
R=re.compile(r"build-src/(\S+?\.kt):(\d+):\d+ Too many arguments for 'fun [A-Za-z<>?.]*\.([a-zA-Z]\w*)\(")
locs=collections.defaultdict(set)
for l in open(sys.argv[1]):
    m=R.search(l)
    if m and m.group(3) not in ('from',): locs[m.group(1)].add((int(m.group(2)),m.group(3)))
def split_args(s,i):
    # s[i] is just after '('; return (end index of ')', list of arg strings)
    depth=0; args=[]; start=i; j=i
    while j<len(s):
        c=s[j]
        if c in '([{': depth+=1
        elif c in ')]}':
            if depth==0: args.append(s[start:j]); return j,args
            depth-=1
        elif c==',' and depth==0: args.append(s[start:j]); start=j+1
        elif c=='"':
            j+=1
            while j<len(s) and s[j]!='"':
                if s[j]=='\\': j+=1
                j+=1
        j+=1
    return None,None
n=0
for f,ls in locs.items():
    p='src/main/java/'+f; L=open(p).read().split('\n')
    for ln,fn in sorted(ls):
        line=L[ln-1]; out=''; pos=0
        for m in re.finditer(r'(?<![.\w])'+fn+r'\(', line):
            if m.start()<pos: continue
            end,args=split_args(line,m.end())
            if end is None or len(args)<1 or not args[0].strip(): continue
            a=args[0].strip(); rest=','.join(args[1:]).strip()
            if not re.fullmatch(r'[\w.!?]+(\(\))?|-?\d+(\.\d+)?[fFL]?|[\w.]+\([^()]*\)', a): a='('+a+')'
            out+=line[pos:m.start()]+f"{a}.{fn}({rest})"; pos=end+1; n+=1
        out+=line[pos:]; L[ln-1]=out
    open(p,'w').write('\n'.join(L))
print('mended',n)
