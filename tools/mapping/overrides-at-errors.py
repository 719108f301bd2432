#!/usr/bin/env python3
"""Library callbacks overridden under their obfuscated names (fun h(position: Int): Long, fun t(holder, position))
renamed by their signature to the library names (getItemId, onBindViewHolder ...) where a compile log reports
"X overrides nothing"; super.X( calls in the file follow. Run from the root: python3 tools/mapping/overrides-at-errors.py LOG"""
import re,sys,collections,os
# (name, regex on the joined signature after 'fun NAME', new name)
RULES=[
 ('h', r'^\(position: Int\): Long', 'getItemId'),
 ('i', r'^\(position: Int\): Int', 'getItemViewType'),
 ('t', r'^\(holder: [\w.<>]+, position: Int\)', 'onBindViewHolder'),
 ('v', r'^\(parent: ViewGroup, viewType: Int\)', 'onCreateViewHolder'),
 ('A', r'^\(holder: [\w.<>]+\)', 'onViewRecycled'),
 ('e', r'^\(\s*outRect: Rect,\s*view: View,\s*parent: RecyclerView,\s*state: RecyclerView\.State', 'getItemOffsets'),
 ('i', r'^\(\s*(?:c|canvas): Canvas,\s*parent: RecyclerView,\s*state: RecyclerView\.State', 'onDrawOver'),
 ('a', r'^\(state: Int\)', 'onPageScrollStateChanged'),
 ('i', r'^\(state: Int\)', 'onPageScrollStateChanged'),
 ('b', r'^\(position: Int, positionOffset: Float, positionOffsetPixels: Int\)', 'onPageScrolled'),
 ('a', r'^\(position: Int, positionOffset: Float, positionOffsetPixels: Int\)', 'onPageScrolled'),
 ('c', r'^\(position: Int\) \{', 'onPageSelected'),
 ('j', r'^\(position: Int\) \{', 'onPageSelected'),
 ('c', r'^\(\): Int', 'getCount'),
 ('q', r'^\(\w+: Int\): Fragment', 'getItem'),
 ('a', r'^\(\s*recyclerView: RecyclerView,\s*newState: Int\)', 'onScrollStateChanged'),
 ('b', r'^\(\s*recyclerView: RecyclerView,\s*dx: Int,\s*dy: Int\)', 'onScrolled'),
 ('f', r'^\(\s*e: GlideException\?', 'onLoadFailed'),
 ('i', r'^\(\s*resource: \w+\??,\s*model: Any\?', 'onResourceReady'),
 ('d', r'^\(resource: \w+, transition: \w+<in \w+>\?\)', 'onResourceReady'),
 ('a', r'^\(oldItem: [\w.<>]+, newItem: [\w.<>]+\): Boolean', 'areContentsTheSame'),
 ('b', r'^\(oldItem: [\w.<>]+, newItem: [\w.<>]+\): Boolean', 'areItemsTheSame'),
 ('a', r'^\(t: [\w.<>?]+\)', 'onChanged'),
 ('I', r'^\(playWhenReady: Boolean, playbackState: Int\)', 'onPlayerStateChanged'),
 ('d', r'^\(videoSize: VideoSize\)', 'onVideoSizeChanged'),
 ('o', r'^\(error: ExoPlaybackException\)', 'onPlayerError'),
 ('b', r'^\(\w+: [\w.<>]+\)', 'emit', 'suspend'),
 ('d', r'^\(\) \{', 'onCleared', 'ViewModel'),
]
R=re.compile(r"build-src/(\S+?\.kt):(\d+):(\d+) '(\w+)' overrides nothing")
errs=collections.defaultdict(set)
for l in open(sys.argv[1]):
    m=R.search(l)
    if m: errs[m.group(1)].add((int(m.group(2)),m.group(4)))
stats=collections.Counter(); nf=0
for f,locs in errs.items():
    p='src/main/java/'+f
    if not os.path.exists(p): continue
    lines=open(p).read().split('\n'); renames={}
    for ln,name in sorted(locs):
        i=ln-1
        # the 'fun name' may be on this line or the next (override on its own line)
        for k in range(i, min(i+3,len(lines))):
            m=re.search(r'\bfun '+re.escape(name)+r'(?=\()', lines[k])
            if m: break
        else: continue
        sig=' '.join(x.strip() for x in lines[k:k+8])
        sig=sig[sig.find('fun '+name+'(')+len('fun '+name):]
        for r in RULES:
            rn,rx,new=r[0],r[1],r[2]
            if rn!=name or not re.match(rx, sig): continue
            if len(r)>3:
                ctx=' '.join(lines[max(0,k-2):k+1])+open(p).read()[:0]
                if r[3]=='suspend' and 'suspend fun' not in lines[k]: continue
                if r[3]=='ViewModel' and 'ViewModel' not in open(p).read(): continue
            lines[k]=lines[k][:m.start()]+'fun '+new+lines[k][m.end():]
            renames.setdefault(name,set()).add(new); stats[name+'->'+new]+=1
            break
    if renames:
        txt='\n'.join(lines)
        for old,news in renames.items():
            if len(news)==1:
                txt=re.sub(r'\bsuper\.'+re.escape(old)+r'\(', 'super.'+next(iter(news))+'(', txt)
        open(p,'w').write(txt); nf+=1
print('files',nf)
for k,v in stats.most_common(): print(v,k)
