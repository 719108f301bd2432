#!/usr/bin/env python3
"""Members called in the other form than declared, where a compile log says so: "Function invocation X() expected"
(adds "()", not on an assignment) and "Expression X cannot be invoked as a function" (drops "()").
Run from the root: python3 tools/mapping/call-forms-at-errors.py LOG [file listing paths to leave alone]"""
import re,sys,collections
R1=re.compile(r"build-src/(\S+?\.kt):(\d+):(\d+) Function invocation '(\w+)\(\)' expected")
R2=re.compile(r"build-src/(\S+?\.kt):(\d+):(\d+) Expression '(\w+)' of type '[^']*' cannot be invoked as a function")
locs=collections.defaultdict(set)
for l in open(sys.argv[1]):
    m=R1.search(l)
    if m: locs[m.group(1)].add((int(m.group(2)),int(m.group(3)),m.group(4),'add'))
    m=R2.search(l)
    if m: locs[m.group(1)].add((int(m.group(2)),int(m.group(3)),m.group(4),'drop'))
skip=set(open(sys.argv[2]).read().split()) if len(sys.argv)>2 else set()
st=collections.Counter()
for f,ls in locs.items():
    if 'src/main/java/'+f in skip: continue
    p='src/main/java/'+f; L=open(p).read().split('\n'); ch=False
    for ln,col,name,kind in sorted(ls, key=lambda x:(x[0],-x[1])):
        line=L[ln-1]; i=col-1
        if line[i:i+len(name)]!=name: continue
        after=line[i+len(name):]
        if kind=='add':
            if after.startswith('(') or re.match(r'\s*(=[^=]|[-+*/]=)', after): continue
            L[ln-1]=line[:i+len(name)]+'()'+after; st['add '+name]+=1; ch=True
        else:
            if not after.startswith('()'): continue
            L[ln-1]=line[:i+len(name)]+after[2:]; st['drop '+name]+=1; ch=True
    if ch: open(p,'w').write('\n'.join(L))
print(sum(st.values()))
for k,v in st.most_common(15): print(v,k)
