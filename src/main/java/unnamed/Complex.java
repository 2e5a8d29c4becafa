/*
 * Complex numbers with public real and imaginary parts; add, subtract and multiply each build a
 * new Complex and leave both operands unchanged, for example (1+2i)(3+4i) = -5+10i.
 */
package unnamed;

public class Complex {
    public double real;   // the real part
    public double imag;   // the imaginary part

    // create a new object with the given real and imaginary parts
    public Complex(double real, double imag) {
        this.real = real;
        this.imag = imag;
    }

    public Complex(double real) {
        this.real = real;
        this.imag = 0;
    }

    public Complex() {
        this.real = 0;
        this.imag = 0;
    }

    public Complex add(Complex b) {
        double real = this.real + b.real;
        double imag = this.imag + b.imag;
        return new Complex(real, imag);
    }

    public Complex multiply(Complex b) {
        double real = this.real * b.real - this.imag * b.imag;
        double imag = this.real * b.imag + this.imag * b.real;
        return new Complex(real, imag);
    }

    public Complex subtract(Complex b) {
        double real = this.real - b.real;
        double imag = this.imag - b.imag;
        return new Complex(real, imag);
    }

    /**
     * Takes sqrt(real*real - imag*imag) and rounds it: 5+3i gives sqrt(16) = 4. When |imag|
     * exceeds |real| the root is NaN, and Math.round turns NaN into 0.
     */
    public int roundedRealRoot() {
        double result = Math.sqrt(real * real - imag * imag);
        return (int) Math.round(result);
    }
}
