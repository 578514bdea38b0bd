"""Stand-in for DeePMD-kit's training ("dp train input.json" then "dp freeze"), an outside program
no registry serves; engine-standin.sh runs it for the DeePMD engine (task = training).

It is not DeePMD-kit and trains no neural network. It reads the training configuration (model.type_map,
training.training_data / validation_data systems: folders with type.raw and set.*/ coord.npy,
box.npy, energy.npy, force.npy; a system path under /WELVITIX is taken in the work folder, where
the program puts the data) and fits the plainest energy model, one energy per atom type
(E = sum of the atoms' type energies), by gradient descent over training.numb_steps steps at
learning_rate.start_lr (from zero). Every training.disp_freq steps it prints and writes to lcurve.out the
energy and force RMS errors on the training and validation data, as DeePMD-kit does, and at the
end writes the model to frozen_model.pb (JSON text: type_map and the type energies, not a
TensorFlow graph).
"""
import glob
import json
import os
import sys

import numpy as np


def system_path(path):
    if path.startswith("/WELVITIX/") and not os.path.isdir(path):
        return os.path.join(os.getcwd(), path[len("/WELVITIX/"):])
    return path


def load(systems, ntypes):
    counts, energies, forces = [], [], []
    for system in systems:
        folder = system_path(system)
        types = np.loadtxt(os.path.join(folder, "type.raw"), dtype=int, ndmin=1)
        for s in sorted(glob.glob(os.path.join(folder, "set.*"))):
            e = np.load(os.path.join(s, "energy.npy")).reshape(-1)
            f = np.load(os.path.join(s, "force.npy")).reshape(len(e), -1)
            counts.extend([np.bincount(types, minlength=ntypes)] * len(e))
            energies.extend(e)
            forces.extend(f)
    if not energies:
        raise SystemExit("no training data in %s" % systems)
    return np.array(counts, dtype=float), np.array(energies), np.array(forces)


def rmse(counts, energies, forces, w):
    natoms = counts.sum(axis=1)
    e = np.sqrt(np.mean(((counts @ w - energies) / natoms) ** 2))
    f = np.sqrt(np.mean(forces ** 2))  # the type energies exert no force
    return e, f


config = json.load(open(sys.argv[1] if len(sys.argv) > 1 else "input.json"))
training = config["training"]
# without a type map (as DeePMD-kit allows) the type.raw indices are the types: type_0, type_1, ...
type_map = config["model"].get("type_map") or ["type_%d" % t for t in range(1 + max(
    np.loadtxt(os.path.join(system_path(s), "type.raw"), dtype=int, ndmin=1).max()
    for s in training["training_data"]["systems"]))]
steps = int(training.get("numb_steps", 1000))
disp = int(training.get("disp_freq", 100))
lr = float(config.get("learning_rate", {}).get("start_lr", 0.001))
train = load(training["training_data"]["systems"], len(type_map))
valid = load(training["validation_data"]["systems"], len(type_map)) \
    if training.get("validation_data", {}).get("systems") else train

# type energies from zero; the step is a tenth of the largest stable one (1 / the largest
# eigenvalue of the normal matrix), scaled by start_lr against DeePMD-kit's usual 0.001
counts, energies, _ = train
w = np.zeros(len(type_map))
step_size = min(1.0, lr * 100.0) / max(1e-12, np.linalg.eigvalsh(counts.T @ counts / len(energies)).max())
print("DeePMD-kit stand-in: %d training and %d validation frames, types %s, %d steps"
      % (len(energies), len(valid[1]), type_map, steps), flush=True)
with open(training.get("disp_file", "lcurve.out"), "w") as lcurve:
    lcurve.write("#  step      rmse_val    rmse_trn    rmse_e_val  rmse_e_trn    rmse_f_val  rmse_f_trn         lr\n")
    for step in range(steps + 1):
        if step % disp == 0 or step == steps:
            ev, fv = rmse(*valid, w)
            et, ft = rmse(*train, w)
            line = "%7d %12.2e %12.2e %12.2e %12.2e %12.2e %12.2e %10.1e" % (
                step, np.hypot(ev, fv), np.hypot(et, ft), ev, et, fv, ft, lr)
            lcurve.write(line + "\n")
            lcurve.flush()
            print("batch %7d training: rmse_e %.3e eV/atom, rmse_f %.3e eV/A; validation: rmse_e %.3e, rmse_f %.3e"
                  % (step, et, ft, ev, fv), flush=True)
        residual = counts @ w - energies
        w -= step_size * (counts.T @ residual) / len(energies)

with open("frozen_model.pb", "w") as model:
    json.dump({"stand-in": "DeePMD-kit training stand-in, per-type energy model",
               "type_map": type_map, "type_energies": dict(zip(type_map, w.tolist()))}, model, indent=2)
print("saved frozen_model.pb", flush=True)
