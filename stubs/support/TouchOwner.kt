// Stands for the library view type that owns the gesture helper built by CameraProfileHelper's second constructor.
package support

interface TouchOwner
