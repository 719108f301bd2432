#!/usr/bin/env python3
"""git merge driver for excluded-sources.txt: merges the two sides' lines as sets of paths."""
import sys


def read(p):
    d = {}
    for line in open(p, encoding="utf-8"):
        path, _, reason = line.rstrip("\n").partition("#")
        if path.strip():
            d[path.strip()] = reason.strip()
    return d


base, ours, theirs = (read(p) for p in sys.argv[1:4])
# a path both sides list keeps the reason of the side that changed it
out = {p: (theirs[p] if p in theirs and r == base.get(p) else r) for p, r in ours.items() if p in theirs or p not in base}
out.update({p: r for p, r in theirs.items() if p not in base and p not in out})
with open(sys.argv[2], "w", encoding="utf-8") as f:
    for p in sorted(out):
        f.write(f"{p}  # {out[p]}\n")
