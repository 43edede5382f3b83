# Stand-in MODEL file for the native detection stand-in (liblightIDSDK), written for this project.
model=pnet.param.bin
net=pnet
kind=param
