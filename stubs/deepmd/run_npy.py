"""Stand-in for the DeePMD plug-in's run_npy.py (outside code no registry serves).

Converts DeePMD-kit's raw training data of the current folder (box.raw, coord.raw, energy.raw,
force.raw, one line a structure) into the set folder DeePMD-kit trains on: set.000 with
box.npy, coord.npy, energy.npy and force.npy.
"""
import os
import sys

import numpy as np

os.makedirs("set.000", exist_ok=True)
count = None
for name in ("box", "coord", "energy", "force"):
    if not os.path.isfile(name + ".raw"):
        print("no %s.raw in this folder" % name, file=sys.stderr)
        sys.exit(1)
    data = np.loadtxt(name + ".raw", ndmin=2).astype(np.float64)
    if name == "energy":
        data = data.reshape(-1)
    np.save(os.path.join("set.000", name + ".npy"), data)
    count = len(data)
print("set.000: %d structure(s)" % count)
